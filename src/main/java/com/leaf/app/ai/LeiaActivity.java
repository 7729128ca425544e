/*
 * Runs a voice and text chat screen on a translucent black overlay, and closes itself at once when
 * Settings.enable_ai is 0. Spoken input goes through the AIButton, and typed input goes through
 * textRequest on a worker thread. Both paths end in onResult, which speaks the fulfillment through
 * TTS and redraws ll as the resolved query, an optional photo gallery and the reply. Bubbles are
 * tagged "query" or "response", and those tags decide whether partial results are still drawn and
 * whether onError shows a toast.
 */
package com.leaf.app.ai;

import ai.api.PartialResultsListener;
import ai.api.android.AIConfiguration;
import ai.api.android.GsonFactory;
import ai.api.model.AIError;
import ai.api.model.AIOutputContext;
import ai.api.model.AIResponse;
import ai.api.model.Metadata;
import ai.api.model.Result;
import ai.api.model.Status;
import ai.api.ui.AIButton;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.leaf.app.R;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.common.uiobject.PhotoGalleryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeiaActivity extends LeafActivity implements
		AIButton.AIButtonListener {
	/**
	 * Starts hidden and is shown or hidden by the keyboard icon.
	 */
	private EditText edittext;
	private Gson gson = GsonFactory.getGson();
	/**
	 * Holds only the current exchange, because each outgoing addText clears it first.
	 */
	private LinearLayout ll;
	/**
	 * At most one gallery exists at a time; it is destroyed before being replaced and again in
	 * onDestroy.
	 */
	private PhotoGalleryView galleryView;
	private AIButton aiButton;

	/**
	 * Left empty, because every view is built in onCreate.
	 */
	@Override
	protected void setupPage() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content, which the base's onCreate adds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Returning here skips the AIButton setup, so aiButton stays null and onPause and onResume
		// must check for that.
		if (Settings.enable_ai == 0) {
			finish();
			return;
		}

		Drawable colorDrawable = new ColorDrawable(Color.BLACK);
		// 170 of 255 gives a black backdrop that is about two-thirds opaque.
		colorDrawable.setAlpha(170);
		getWindow().setBackgroundDrawable(colorDrawable);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor exists only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(Color.BLACK);

		setContentView(R.layout.layout_ai);

		ll = (LinearLayout) findViewById(R.id.ll);

		findViewById(R.id.keyboardimg).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// If the field is visible, it is hidden, loses focus and closes the
						// keyboard; otherwise it is shown, focused and the keyboard is opened.
						boolean vis = LeiaActivity.this.edittext
								.getVisibility() == View.VISIBLE;
						LeiaActivity.this.edittext
								.setVisibility(vis ? View.GONE : View.VISIBLE);
						if (vis) {
							LeiaActivity.this.edittext.clearFocus();
							UI.hideSoftKeyboard(ctx,
									LeiaActivity.this.edittext);
						} else {
							LeiaActivity.this.edittext.requestFocus();
							UI.showSoftKeyboard(ctx);
						}
					}
				});

		edittext = (EditText) findViewById(R.id.edittext);
		edittext.setVisibility(View.GONE);

		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Go action is handled, and it is consumed even when the text is blank;
				// other actions return false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					final String txt = edittext.getText().toString().trim();

					if (txt.length() > 0) {
						addText(txt, true);

						// textRequest blocks, so it runs off the UI thread; onResult posts its own
						// UI work, and a failure is sent to onError on the UI thread.
						new Thread(new Runnable() {
							public void run() {
								try {
									onResult(aiButton.textRequest(txt));
								} catch (final Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											onError(new AIError(e.toString()));
										}
									});
								}
							}
						}).start();
						// txt has already been captured, so clearing the field does not affect the
						// running request.
						edittext.setText("");
					}

					return true;
				}

				return false;
			}
		});

		final AIConfiguration config = new AIConfiguration(
				"YOUR_API_AI_CLIENT_ACCESS_TOKEN",
				AIConfiguration.SupportedLanguages.English,
				AIConfiguration.RecognitionEngine.System);
		config.setServiceUrl(getString(R.string.appspecific_ai_service_url));
		config.setRecognizerStartSound(ctx.getResources().openRawResourceFd(
				R.raw.ai_mic_start));
		config.setRecognizerStopSound(ctx.getResources().openRawResourceFd(
				R.raw.ai_mic_stop));
		config.setRecognizerCancelSound(ctx.getResources().openRawResourceFd(
				R.raw.ai_mic_cancel));

		aiButton = (AIButton) findViewById(R.id.micBtn);
		aiButton.initialize(config);

		// This activity receives the button's onResult, onError and onCancelled callbacks.
		aiButton.setResultsListener(LeiaActivity.this);
		// resetContexts runs on its own thread while startListening runs below, so the order
		// between the two is not fixed.
		new Thread(new Runnable() {

			public void run() {
				aiButton.getAIService().resetContexts();
			}
		}).start();
		aiButton.startListening();
		aiButton.setPartialResultsListener(new PartialResultsListener() {

			public void onPartialResults(final List<String> partialResults) {

				// new Handler() binds to the looper of the thread delivering this callback.
				final Handler handler = new Handler();
				F.log("partialResults.size=" + partialResults.size());
				// Each partial result is drawn 100 ms after the one before it, so three results
				// are drawn at 0, 100 and 200 ms.
				int delay = 0;
				for (final String partialResult : partialResults) {
					F.log("partialResult=" + partialResult);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {

							// Once a reply bubble exists, late partial results are dropped,
							// because an outgoing addText would clear the reply.
							View found = ll.findViewWithTag("response");
							if (found == null) {
								addText(partialResult, true);
							}
							
						}
					}, delay);
					
					delay += 100;
				}
			}
		});

		// Paired with TTS.shutdown in onDestroy; onResult speaks each fulfillment in between.
		TTS.init(ctx);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    
		if (aiButton != null) {
		   aiButton.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
		if (aiButton != null) {
		   aiButton.resume();
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		TTS.shutdown();
		
		if (galleryView != null) {
			galleryView.destroy();
			galleryView = null;
		}
	}

	@Override
	public void onResult(final AIResponse response) {
		F.log("@@@ onResult=" + response.toString());

		// Results can arrive on the text-request thread, so all logging of views and all view
		// changes happen on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				F.log(gson.toJson(response));

				final Status status = response.getStatus();
				F.log("Status code: " + status.getCode());
				F.log("Status type: " + status.getErrorType());

				final Result result = response.getResult();
				F.log("Resolved query: "
						+ result.getResolvedQuery());

				F.log("Action: " + result.getAction());

				final String speech = result.getFulfillment().getSpeech();
				F.log("Speech: " + speech);
				
				TTS.speak(speech);

				final Metadata metadata = result.getMetadata();
				if (metadata != null) {
					F.log("Intent id: " + metadata.getIntentId());
					F
							.log("Intent name: " + metadata.getIntentName());

				}

				final HashMap<String, JsonElement> params = result
						.getParameters();
				if (params != null && !params.isEmpty()) {
					F.log("Parameters: ");
					for (final Map.Entry<String, JsonElement> entry : params
							.entrySet()) {
						F.log(String.format("%s: %s", entry.getKey(),
								entry.getValue().toString()));
					}
				}

				// Replaces the typed text or partial results with the query the service resolved,
				// clearing ll as it does so.
				addText(result.getResolvedQuery(), true);

				// Only the first output context is read. Its "Data" value must be a JSON string;
				// for example {"display_images":["a.jpg","b.jpg"]} yields two URLs. Bad JSON is
				// logged, and the text reply is still shown.
				if (result.getContexts().size() > 0) {
					AIOutputContext aiOutputContext = result.getContexts()
							.get(0);

					Map<String, JsonElement> parameters = aiOutputContext
							.getParameters();
					if (parameters.containsKey("Data")) {
						try {
							JSONObject data = new JSONObject(parameters
									.get("Data").getAsString());

							JSONArray array = data
									.optJSONArray("display_images");

							if (array != null && array.length() > 0) {
								ArrayList<String> urls = new ArrayList<String>();
								for (int i = 0; i < array.length(); i++) {
									urls.add(array.getString(i));
								}
								
								addPhotoGallery(urls);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				// A null or blank display text falls back to the spoken text.
				String displayText = result.getFulfillment().getDisplayText();
				
				if (displayText == null || displayText.trim().length() == 0)
					displayText = speech;
				
				// This block runs on the UI thread, so runOnUiThread inside the helpers runs at
				// once, and the gallery is built before this reply bubble is added.
				addText(displayText, false);
			}
		});
	}
	
	/**
	 * Ignores a null or empty list. Otherwise it replaces any existing gallery with a new one of
	 * 240 dp height, built on ll.
	 */
	private void addPhotoGallery(final ArrayList<String> urls) {
		if (urls == null || urls.size() == 0)
			return;
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int h = UI.convertDpToPx(ctx, 300);
				if (galleryView != null) {
					galleryView.destroy();
					galleryView = null;
				}
				
				galleryView = new PhotoGalleryView(ctx, ll);
				galleryView.customHeightPx = UI.convertDpToPx(ctx, 240);
			    galleryView.setPhotoUrls(urls, "leia");
				galleryView.startGallery();
				
			}
		});
		
		
		
	}

	/**
	 * Skips null or empty text and capitalises the first character. Outgoing text clears ll and is
	 * left-aligned with the tag "query"; reply text is right-aligned with the tag "response".
	 */
	private void addText(String text, final boolean outgoing) {
		if (text == null || text.length() == 0)
			return;
		text = F.capitalizeFirstChar(text);
		final String str = text; 
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (outgoing)
					ll.removeAllViews();
				final TextView tv = new TextView(ctx);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = outgoing ? Gravity.LEFT : Gravity.RIGHT;
				int m = 10;
				int hv = 20;
				// Margins are set in pixels: 10 on top and 20 on the other sides.
				lp.topMargin = m;
				lp.bottomMargin = hv;
				lp.leftMargin = hv;
				lp.rightMargin = hv;
				tv.setLayoutParams(lp);
				// Bubbles are capped at screen width minus 80 dp.
				tv.setMaxWidth(UI.getScreenWidth(ctx) - UI.convertDpToPx(ctx, 80));
				tv.setTag(outgoing ? "query" : "response");
				tv.setGravity(!outgoing ? Gravity.RIGHT : Gravity.LEFT);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(16);
				int p = 25;
				tv.setPadding(p, p, p, p);
				tv.setBackgroundColor(Color.parseColor("#33ffffff"));
				SpannableString spannableString = new SpannableString(str);
				// Linkify turns recognised links in the text into spans, and LinkMovementMethod
				// below makes them clickable.
				Linkify.addLinks(spannableString, Linkify.ALL);
				tv.setAutoLinkMask(-1);
				// setTextIsSelectable exists only from API 11.
				if (F.api11above())
					tv.setTextIsSelectable(true);
				tv.setText(spannableString);
				tv.setMovementMethod(LinkMovementMethod.getInstance());

				UI.textviewMakeBold(tv, str);

				ll.addView(tv);

			}
		});

	}

	@Override
	public void onError(AIError error) {
		F.log("@@@ onError=" + error.toString() + "; msg="
				+ error.getMessage());

		// A "No speech input." error is ignored with no feedback.
		if (error.getMessage().contains("No speech input.")) {
			return;
		} 		

		// The toast appears only when a query bubble is on screen, meaning a query was shown but
		// did not get a usable reply.
		View found = ll.findViewWithTag("query");
		if (found == null) {
			return;
		}
		
		F.toast(ctx, R.string.please_try_again);
			
	}

	@Override
	public void onCancelled() {
		F.log("@@@ onCancelled");
	}

}
