/*
 * Runs the screen for creating, viewing, editing, extending or deleting a season pass request for
 * one of the user's units. setupPage posts to iwantto/seasonpass.php, and loadFormResponseHandler
 * stores the houses, the saved form values and the permission flags, then calls processJson to
 * fill the unit spinner. Selecting a unit builds the share URL, the form rows and the per-unit
 * field rules, each of which reads rules through getSeasonPassHouseObject. Holder rows live in
 * holderLL with a parallel holderInfos list, and a photo request carries its row index and slot
 * through onActivityResult into gotImageSuccess. saveForm and submitExtend validate and post, then
 * pass the reply back through the load handler and rebuild the form with the returned values.
 */
package com.leaf.app.iwantto.seasonpass;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.UI;
import com.leaf.app.view.ConfirmPhotoActivity;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.ButtonFormItem;
import com.leaf.common.uiobject.CheckBoxFormItem;
import com.leaf.common.uiobject.DateFormItem;
import com.leaf.common.uiobject.EditTextFormItem;
import com.leaf.common.uiobject.SpinnerFormItem;
import com.leaf.common.view.MyScrollView;
import com.thebnich.floatinghintedittext.FloatingHintEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSeasonPassActivity extends LeafActivity {
	private DateFormItem endDateFI;
	private DateFormItem extendEndDateFI;
	private DateFormItem startDateFI;
	private EditTextFormItem extendReasonFI;
	private EditTextFormItem titleFI;
	private ButtonFormItem extendBtnFI;
	private ButtonFormItem submitBtnFI;
	private CheckBoxFormItem confirmBoxAboveSubmitFI;
	/**
	 * Set by refreshConfirmBox from the matched confirm entry. saveForm sends the URL as
	 * agreed_to_url only while the box is checked, and puts the title into its "required" message.
	 */
	private String confirmBoxCurrentAgreeToUrl = "";
	private String confirmBoxCurrentAgreeToTitle = "";
	/**
	 * Destination of the photo flow. The take and choose actions assign a fresh file here before
	 * launching, the confirm callbacks resize the image into it, and gotImageSuccess stores it in
	 * the holder's slot. It stays null until the first photo action, which the camera branch of
	 * onActivityResult checks for.
	 */
	private File captureOrSelectPhotoTempFile;
	/**
	 * Row index of the holder whose photo is being captured, -1 until a take or choose action sets
	 * it. It must be set before the camera or gallery starts, because gotImageSuccess reads it
	 * after the result comes back, both for holderInfos and for holderLL's child.
	 */
	private int currentImageRequestForIndex = -1;
	private LinearLayout formLL, holderLL;
	private JSONArray housesJsonArray;
	private JSONObject formValues;
	private SpinnerFormItem housesFI;
	private SpinnerFormItem typeFI;
	private TextAndThumbnailView addHolderTti;
	private TextAndThumbnailView statusTti;
	private TextAndThumbnailView applicantTti;
	private ArrayList<SeasonPassHolderInfo> holderInfos = new ArrayList<>();
	/**
	 * The holder file slot a photo request targets. getHolderPhotoFile and gotImageSuccess map
	 * FacePhoto, IcPhoto and OtherFile to photoFile, icPhotoFile and otherFileFile.
	 */
	private enum ImageRequestFor {
		FacePhoto,
		IcPhoto,
		OtherFile
	}

	/**
	 * Slot of the pending photo request, paired with currentImageRequestForIndex. It is also the
	 * kind that getHolderPhotoFile falls back to when it is given a null kind.
	 */
	private ImageRequestFor currentImageRequestFor = ImageRequestFor.FacePhoto;

	private JSONArray memberJsonArray;
	/**
	 * Server ids of saved holder rows removed since the last successful save. saveForm sends them
	 * joined as delete_id_season_pass_member, and the save handler clears the list. Rows never
	 * saved have id 0 and are not added.
	 */
	private ArrayList<Integer> idSeasonPassMemberToDelete = new ArrayList<>();
	/**
	 * Agreement URL the server holds for this request. When it equals the matched confirm entry's
	 * button_url, refreshConfirmBox shows the box checked and disabled.
	 */
	private String is_agree_to_url;
	/**
	 * id_season_pass is 0 for a new request and positive for an existing one. It starts from the
	 * intent extra and is then replaced by the value in form_values. is_approved holds -1, 0 or 1,
	 * which buildForm's status switch reads.
	 */
	private int id_season_pass, is_approved;
	/**
	 * The permission flags are set in loadFormResponseHandler from form_values or from defaults.
	 * isEdited records changes that the form items don't track, such as added holders or new
	 * photos, and onBackPressed checks it.
	 */
	private boolean canEdit = true, canDelete = false, canExtend = false, isEdited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_request_seasonpass);

		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(getString(R.string.request_season_pass));

		// For a new request the extra is absent and gives 0, which the rest of the screen treats
		// as create mode.
		id_season_pass = getIntent().getIntExtra("id_season_pass", 0);
		if (id_season_pass> 0) {
			// For an existing request the key is "seasonpass" plus the id, e.g. id 42 gives
			// "seasonpass42".
			NotifyManager.cancel(ctx, "seasonpass" + id_season_pass);
		}

		__delaySetupPage();
	}

	@Override
	protected void setupPage() {
		// Every form row is appended to formLL, in the order buildForm adds them.
		formLL = findViewById(R.id.formLL);
		((TextView) findViewById(R.id.method1_title).findViewById(R.id.text)).setText(getString(R.string.method_x, "1")+ ": " + getString(R.string.share_your_submission_form));
		((TextView) findViewById(R.id.method2_title).findViewById(R.id.text)).setText(getString(R.string.method_x, "2") + ": " +getString(R.string.fill_up_submission_form));
		// An existing request is loaded by its id, and a new request posts empty parameters.
		// loadFormResponseHandler handles the reply and drives the rest of the page setup.
		API.postAsyncWithRetryButton(ctx, "iwantto/seasonpass.php", id_season_pass> 0 ? "id_season_pass=" + id_season_pass : "", loadFormResponseHandler);
	}

	private File getHolderPhotoFile(int thisIndex) {
		// One-argument form that takes the slot from currentImageRequestFor. gotImageSuccess calls
		// it right after setting that field.
		return getHolderPhotoFile(thisIndex, null);
	}

	private File getHolderPhotoFile(int thisIndex, ImageRequestFor forImageRequestFor) {
		// An explicit kind wins, and with null the field decides. Any other kind, FacePhoto
		// included, falls through to photoFile.
		if ((forImageRequestFor != null && forImageRequestFor == ImageRequestFor.IcPhoto) ||
				(forImageRequestFor == null && currentImageRequestFor == ImageRequestFor.IcPhoto)) {
			return holderInfos.get(thisIndex).icPhotoFile;
		} else if ((forImageRequestFor != null && forImageRequestFor == ImageRequestFor.OtherFile) ||
				(forImageRequestFor == null && currentImageRequestFor == ImageRequestFor.OtherFile)) {
			return holderInfos.get(thisIndex).otherFileFile;
		} else {
			return holderInfos.get(thisIndex).photoFile;
		}
	}

	private void processJson() throws JSONException {
		// With no units the message's button finishes the activity, and nothing below runs.
		if (housesJsonArray.length() == 0) {
			LeafUI.showMessageBox(ctx, R.string.sorry, R.string.no_unit_error, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, false);
			return;
		}

		LinearLayout mainContent = findViewById(R.id.mainContent);
		mainContent.setVisibility(View.VISIBLE);

		String[] houseNames = new String[housesJsonArray.length()];
		for (int i = 0; i < housesJsonArray.length(); i ++) {
			JSONObject thisHouseObj = housesJsonArray.getJSONObject(i);
			// Each label joins unitid and group_name, e.g. unitid "A-1" and group "Tower B" give
			// "A-1, Tower B".
			houseNames[i] = thisHouseObj.getString("unitid") + ", " +thisHouseObj.getString("group_name");
		}

		if (housesFI == null) {
			housesFI = new SpinnerFormItem(ctx, mainContent, getString(R.string.unit), null, houseNames, null);
			housesFI.setNoMarginBottom();
			mainContent.addView(housesFI.toView(), 0);
			// The form is reached only through this listener. Each selection refreshes the share
			// URL, reloads the type list for the new unit, rebuilds the form and reapplies the
			// field rules. The listener is attached once, and later calls to processJson only swap
			// the items.
			housesFI.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					buildCopyShareUrl();
					if (typeFI != null) {
						// Types differ per unit, so the list is replaced and reset to its first
						// entry before buildForm reads the selection.
						typeFI.setSpinnerItems(getSeasonPassHouseObject().typesArray.toArray(new String[0]));
						typeFI.getSpinner().setSelection(0);
					}
					F.log("buildForm() after change house");
					// buildValues is true for an existing request, so its saved values are written
					// into the rows. It is false for a new one, which keeps what the user typed.
					buildForm(id_season_pass> 0);
					updateFieldsAndRequiredAfterChangeHouse();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			housesFI.getSpinner().setSelection(0);
		} else {
			housesFI.setSpinnerItems(houseNames);
			housesFI.getSpinner().setSelection(0);
		}
		// An existing request keeps its unit, and only a new request can switch between units.
		housesFI.setEnabled(id_season_pass == 0);

		buildCopyShareUrl();

		// Sets a delay to defer the not-edited condition.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The form is filled later through the spinner callback, and
				// addNewSeasonPassHolder sets isEdited, so clearing the flags at once would be
				// undone. After 800 ms the loaded values count as unchanged for onBackPressed.
				isEdited = false;
				if (titleFI != null) titleFI.isEdited = false;
				if (typeFI != null) typeFI.isEdited = false;
				if (startDateFI != null) startDateFI.isEdited = false;
				if (endDateFI != null) endDateFI.isEdited = false;
			}
		}, 800);
	}

	/**
	 * Rules for one unit, parsed from a house entry. getSeasonPassHouseObject either overwrites
	 * maxDays and maxHolder from the required max_days and max_holder keys or returns null, so the
	 * defaults here never reach a caller.
	 */
	protected class SeasonPassHouse {
		protected String url, unitid, group_name;
		protected int id_group, id_house, id_house_member;
		protected long maxDays = 186; // 6 months.
		protected int maxHolder = 1;
		protected int other_file_upload_enabled = 0;
		protected String other_file_upload_purpose = "";
		protected String sample_face_photo_url = "";
		protected String sample_ic_photo_url = "";
		protected ArrayList<String> requiredFieldsArray;
		protected ArrayList<String> hideFieldsArray;
		/**
		 * typesArray holds display labels and typesKeyArray the raw keys at the same indexes, so
		 * one spinner position indexes both.
		 */
		protected ArrayList<String> typesArray, typesKeyArray;
		protected JSONArray confirmBoxArr;
	}

	/**
	 * Reparsed from JSON on every call, with nothing cached, so callers always get the unit
	 * currently selected in the spinner.
	 */
	private SeasonPassHouse getSeasonPassHouseObject() {
		F.log("getSeasonPassHouseObject()");
		try {
			int position = housesFI.getSpinner().getSelectedItemPosition();
			// Position -1, meaning nothing is selected yet, is read as the first unit.
			position = (position ==  -1) ? 0 : position;
			JSONObject houseobj = housesJsonArray.getJSONObject(position);
			SeasonPassHouse houseobj2 = new SeasonPassHouse();
			houseobj2.url = houseobj.getString("url");
			houseobj2.unitid = houseobj.getString("unitid");
			houseobj2.group_name = houseobj.getString("group_name");
			houseobj2.id_group = houseobj.getInt("id_group");
			houseobj2.id_house = houseobj.getInt("id_house");
			houseobj2.id_house_member = houseobj.getInt("id_house_member");

			houseobj2.sample_face_photo_url = houseobj.optString("sample_face_photo_url");
			houseobj2.sample_ic_photo_url = houseobj.optString("sample_ic_photo_url");

			// Required keys read with get* (url, unitid, group_name, the three ids,
			// required_fields, types, max_days, max_holder) throw when missing. The catch below
			// then returns null. hide_fields, the sample URLs, the other-file settings and
			// confirm_box are optional.
			JSONArray requiredFieldsJsonArray = houseobj.getJSONArray("required_fields");
			houseobj2.requiredFieldsArray = new ArrayList<>();
			for (int i = 0; i < requiredFieldsJsonArray.length(); i ++) {
				houseobj2.requiredFieldsArray.add(requiredFieldsJsonArray.getString(i));
			}
			JSONArray hideFieldsJsonArray = houseobj.optJSONArray("hide_fields");
			houseobj2.hideFieldsArray = new ArrayList<>();
			if (hideFieldsJsonArray != null) {
				for (int i = 0; i < hideFieldsJsonArray.length(); i ++) {
					houseobj2.hideFieldsArray.add(hideFieldsJsonArray.getString(i));
				}
			}

			JSONArray typesJsonArray = houseobj.getJSONArray("types");
			houseobj2.typesArray = new ArrayList<>();
			houseobj2.typesKeyArray = new ArrayList<>();
			for (int i = 0; i < typesJsonArray.length(); i ++) {
				JSONObject obj = typesJsonArray.getJSONObject(i);
				String type_name = obj.getString("type_name");
				String translation_key = obj.getString("translation_key");
				houseobj2.typesKeyArray.add(translation_key);
				// If translation_key names a string resource, that text is the label. Otherwise
				// type_name is passed through capitalizeFirstChar.
				int res_id = LeafUtility.getStringResourceIdByString(ctx, translation_key);
				String guiStyleName = (res_id > 0) ? getString(res_id) : LeafUtility.capitalizeFirstChar(type_name);
				houseobj2.typesArray.add(guiStyleName);
			}
			houseobj2.maxDays = houseobj.getLong("max_days");
			houseobj2.maxHolder = houseobj.getInt("max_holder");
			houseobj2.other_file_upload_enabled = houseobj.optInt("other_file_upload_enabled");
			houseobj2.other_file_upload_purpose = houseobj.optString("other_file_upload_purpose");

			houseobj2.confirmBoxArr = houseobj.optJSONArray("confirm_box");

			return houseobj2;
		} catch (JSONException ignored) {
			ignored.printStackTrace();
		}
		return null;
	}

	private void refreshConfirmBox() {
		// Keeps at most one agreement checkbox in formLL, chosen by the selected type. It returns
		// early until both spinners exist, which is why buildForm calls it again after creating
		// typeFI.
		if (typeFI == null || housesFI == null) return;
		try {
			SeasonPassHouse houseobj = getSeasonPassHouseObject();
			String seasonPassTypeKey = houseobj.typesKeyArray.get(typeFI.getSpinner().getSelectedItemPosition());
			boolean showConfirmBox = false;
			JSONArray confirmBoxArr = houseobj.confirmBoxArr;
			if (confirmBoxArr != null && confirmBoxArr.length() > 0) {
				for (int i = 0; i < confirmBoxArr.length(); i ++) {
					JSONObject obj = confirmBoxArr.getJSONObject(i);
					ArrayList<String> typeArr = F.splitStringToArrayList(obj.optString("type"));
					// The entry's type list is compared with the lowercased key. An entry listing
					// "visitor" matches key "Visitor", but an entry listing "Visitor" matches
					// neither.
					if (typeArr.contains(seasonPassTypeKey.toLowerCase())) {
						final String text = obj.optString("text");
						String button_text = obj.optString("button_text");
						final String button_url = obj.optString("button_url");
						// An entry counts only when text, button_text and button_url are all
						// non-empty. The first such match wins through the break below.
						if (text.length() > 0 && button_text.length() > 0 && button_url.length() > 0) {
							F.log("refreshConfirmBox() this type \"" + seasonPassTypeKey + "\" need to show confirm box. text="+text);
							showConfirmBox = true;
							confirmBoxCurrentAgreeToUrl = button_url;
							confirmBoxCurrentAgreeToTitle = text;
							// Any earlier box is removed first, so a rebuild never leaves two
							// boxes.
							if (confirmBoxAboveSubmitFI != null) {
								formLL.removeView(confirmBoxAboveSubmitFI.toView());
								confirmBoxAboveSubmitFI = null;
							}
							// The box counts as agreed only when the stored URL equals this
							// entry's URL exactly. If the URL changes, the box shows unchecked and
							// a new agreement is needed.
							boolean is_agreen = (is_agree_to_url != null && is_agree_to_url.equals(button_url));
							confirmBoxAboveSubmitFI = new CheckBoxFormItem(ctx, formLL, text, button_text, is_agreen, null);
							confirmBoxAboveSubmitFI.clickCheckBoxToToggle = true;
							// With submit visible, index childCount - 2 puts the box before the
							// last two rows, the submit button and the delete row. For example, 12
							// rows give index 10. Otherwise the box is appended.
							if (submitBtnFI != null && submitBtnFI.toView().getVisibility() == View.VISIBLE) {
								formLL.addView(confirmBoxAboveSubmitFI.toView(), formLL.getChildCount() - 2);
							} else {
								formLL.addView(confirmBoxAboveSubmitFI.toView());
							}
							// A recorded agreement can't be unchecked.
							if (is_agreen) confirmBoxAboveSubmitFI.getCheckBox().setEnabled(false);
							confirmBoxAboveSubmitFI.toView().findViewById(R.id.titleTV).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									F.openURLWithInternalBrowser(ctx, button_url);
								}
							});
							confirmBoxAboveSubmitFI.toView().findViewById(R.id.descTV).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									F.openURLWithInternalBrowser(ctx, button_url);
								}
							});
							break;
						}
					}
				}
			}
			// With no matching entry there is no box, so saveForm skips the agreement check.
			if (!showConfirmBox) {
				if (confirmBoxAboveSubmitFI != null) {
					formLL.removeView(confirmBoxAboveSubmitFI.toView());
					confirmBoxAboveSubmitFI = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void buildCopyShareUrl() {
		// Build copy and share URLs.
		final SeasonPassHouse houseobj = getSeasonPassHouseObject();
		final String url = houseobj.url;
		// The copy and share section shows only for a new request whose unit URL is non-empty and
		// not "Disabled". Otherwise its four views are hidden and the method returns.
		boolean showUrl = (id_season_pass == 0 && url.length() > 0 && !url.equals("Disabled"));
		findViewById(R.id.method1_title).setVisibility(showUrl? View.VISIBLE : View.GONE);
		findViewById(R.id.method2_title).setVisibility(showUrl? View.VISIBLE : View.GONE);
		findViewById(R.id.copyshareDescTV).setVisibility(showUrl? View.VISIBLE : View.GONE);
		findViewById(R.id.one_seasonpass_url).setVisibility(showUrl? View.VISIBLE : View.GONE);

		if (!showUrl) return;
		ViewGroup one_seasonpass_url = findViewById(R.id.one_seasonpass_url);
		one_seasonpass_url.findViewById(R.id.tv).setVisibility(View.GONE);

		final EditText et = one_seasonpass_url.findViewById(R.id.et);
		// The tag doubles as a flag: the watcher is attached only on the first call, while the tag
		// is still null.
		if (et.getTag() == null) {
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Any edit is reverted to the tag value, so the URL can be selected but not
					// changed.
					if (!s.toString().equals(et.getTag().toString())) {
						et.setText(et.getTag().toString());
					}
				}
			});
		}

		// The tag is set before the text so the watcher compares against the new URL rather than
		// reverting to the previous unit's URL.
		et.setTag(url);
		et.setText(url);

		// Listeners are replaced on each call, so copy and share use the URL of the unit captured
		// here.
		one_seasonpass_url.findViewById(R.id.copyBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LeafUtility.copyText(ctx, url);
				LeafUtility.toast(ctx, R.string.copied);
			}
		});
		one_seasonpass_url.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LeafUtility.shareText(ctx, url);
			}
		});
	}

	/**
	 * Creates each row the first time and only updates it on later calls, so one method serves
	 * first load, unit change, save and extension. With buildValues true it also writes formValues
	 * into the rows and recreates every holder row from memberJsonArray.
	 */
	private void buildForm(boolean buildValues) {
		F.log("buildForm()");

		// On the first build typeFI is still null, so this call returns early.
		refreshConfirmBox();

		// Created once, and hidden for new requests by the visibility line below the status block.
		if (statusTti == null) {
			statusTti = new TextAndThumbnailView(ctx, formLL);
			statusTti.setBorderBtm(false);
			statusTti.setClickable(false);
			formLL.addView(statusTti.toView());
		}

		if (id_season_pass > 0) {
			String description = "";
			String updateTime = formValues.optString("status_last_update");
			switch (is_approved) {
				case -1: description = ""+getString(R.string.rejected) + " @ " + updateTime; break; // rejected;
				case 0: description = ""+getString(R.string.pending_approval) + ""; break; // pending
				case 1: description = ""+getString(R.string.approved) + " @ " + updateTime; break; // approved
			}

			// Message precedence is: a translation key that resolves to a resource, then the raw
			// custom_message, then a collection reminder for an approved pass with is_collected 0,
			// else empty. is_collected defaults to -1, so a missing key never triggers the
			// reminder.
			String custom_message = formValues.optString("custom_message", "");
			String custom_message_transkey = formValues.optString("custom_message_transkey", "");
			int tmp_resid = 0;
			if (custom_message_transkey.length() > 0) {
				tmp_resid = F.getStringResourceIdByString(ctx, custom_message_transkey);
			}
			if (tmp_resid > 0) {
				custom_message = getString(tmp_resid) + "\n";
			} else if (custom_message.length() > 0) {
				custom_message += "\n";
			} else if (is_approved == 1 && formValues.optInt("is_collected", -1) == 0) {
				custom_message = getString(R.string.please_collect_season_pass_at_management_office) +"\n";
			} else custom_message = "";

			// The not-editable note is appended after whichever message was chosen, so a locked
			// request states why its fields are disabled.
			if (!canEdit) {
				custom_message += getString(R.string.edit_is_not_allowed) + "\n";
			}

			statusTti.setText(getString(R.string.status), description, custom_message);

			// Colors each status word wherever it appears in text2: approved green, rejected red,
			// pending blue.
			LeafUI.textviewSetColor(statusTti.viewHolder.text2, getString(R.string.approved), ctx.getResources().getColor(R.color.darkergreen));
			LeafUI.textviewSetColor(statusTti.viewHolder.text2, getString(R.string.rejected), Color.RED);
			LeafUI.textviewSetColor(statusTti.viewHolder.text2, getString(R.string.pending_approval), Color.BLUE);
		}
		statusTti.toView().setVisibility(id_season_pass> 0 ? View.VISIBLE : View.GONE);

		// Show applicant information...
		if (formValues.optInt("is_from_applicant") == 1 && applicantTti == null) {
			// Applicant details appear only for a request made by an applicant, and they are built
			// once. Each non-empty name, phone, email and company value gets its own line, and
			// trim drops the final newline.
			applicantTti = new TextAndThumbnailView(ctx, formLL);
			String applicant_info = "";
			if (formValues.optString("applicant_name").length() > 0) {
				applicant_info = formValues.optString("applicant_name") + "\n";
			}
			if (formValues.optString("applicant_phone_number").length() > 0) {
				applicant_info += formValues.optString("applicant_phone_number") + "\n";
			}
			if (formValues.optString("applicant_email").length() > 0) {
				applicant_info += formValues.optString("applicant_email") + "\n";
			}
			if (formValues.optString("applicant_company").length() > 0) {
				applicant_info += formValues.optString("applicant_company") + "\n";
			}
			final int from_id_user = formValues.optInt("from_id_user");
			JSONObject user_obj = F.getSingleJsonObjectByKey(formValues, "applicant_user");
			// The tap handler on the left image is wired only when an applicant_user object is
			// present. The profile photo is set from from_id_user either way.
			if (user_obj != null) {
				JSONArray user_array = new JSONArray();
				user_array.put(user_obj);
				DB.saveUserArray(ctx, user_array);
				applicantTti.getLeftImageView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UI.showUserOptionsPopup(ctx, from_id_user, false);
					}
				});
			}
			applicantTti.getLeftImageView().setupProfilePhoto(from_id_user);
			applicantTti.setText(getString(R.string.applicant), applicant_info.trim(), "");
			applicantTti.setBorderBtm(false);
			applicantTti.setClickable(false);
			formLL.addView(applicantTti.toView());
		}

		if (typeFI == null) {
			// Created with the labels of the unit selected at that moment. After that, the unit
			// listener replaces the items.
			typeFI = new SpinnerFormItem(ctx, formLL, getString(R.string.type) +" *", "", getSeasonPassHouseObject().typesArray.toArray(new String[0]), null);
			formLL.addView(typeFI.toView());
		}
		// The saved type key is looked up in typesKeyArray to find its spinner position.
		if (buildValues) typeFI.getSpinner().setSelection(getSeasonPassHouseObject().typesKeyArray.indexOf(formValues.optString("type")));
		typeFI.setEnabled(canEdit);
		// The listener is reattached on each build. A type change only refreshes the confirm box,
		// because no other row depends on the type.
		typeFI.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				F.log("refreshConfirmBox() after type changed");
				refreshConfirmBox();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		F.log("refreshConfirmBox() in buildForm()");
		// Second call, now that typeFI exists and holds the saved type, so the box matches that
		// type.
		refreshConfirmBox();

		if (titleFI == null) {
			titleFI = new EditTextFormItem(ctx, formLL, getString(R.string.title) + " / " + getString(R.string.purpose) +" *", "", "");
			titleFI.disableHint = true;
			formLL.addView(titleFI.toView());
			// Starts at one line and grows up to three as the text wraps.
			titleFI.getEditText().setSingleLine(false);
			titleFI.getEditText().setLines(1);
			titleFI.getEditText().setMaxLines(3);
		}
		if (buildValues) titleFI.getEditText().setText(formValues.optString("title"));
		titleFI.setEnabled(canEdit);

		if (startDateFI == null) {
			startDateFI = new DateFormItem(ctx, formLL, getString(R.string.validity) + ": " + getString(R.string.start_date) +" *", "", "", true);
			formLL.addView(startDateFI.toView());
		}
		// Date and time are joined with a space and trimmed. An empty start_time leaves just the
		// date, and two empty values leave "".
		if (buildValues) startDateFI.setValue((formValues.optString("start_date") + " " + formValues.optString("start_time")).trim());
		startDateFI.setEnabled(canEdit);

		// Label example: 186 divides by 31 and reads "6 months", 93 reads "3 months", and 30 reads
		// "30 days".
		long maxDays = getSeasonPassHouseObject().maxDays;
		String maxDaysGuiStyle = getString(R.string.x_days, ""+maxDays);
		if (maxDays%31 == 0) {
			maxDaysGuiStyle = getString(R.string.x_months, ""+maxDays/31);
		}

		String endDateTime = (formValues.optString("end_date") + " " + formValues.optString("end_time")).trim();
		if (endDateFI == null) {
			// When extension is allowed, the end row shows no maximum, because the extension row
			// shows the limit instead.
			endDateFI = new DateFormItem(ctx, formLL, getString(R.string.validity) + ": " + getString(R.string.end_date) +" *",
					canExtend ? "" : getString(R.string.maximum_validity_is_x, maxDaysGuiStyle), "", true);
			formLL.addView(endDateFI.toView());
		}
		// Uses the saved end even when buildValues is false, so the expired marker follows the
		// stored value rather than the one being edited.
		if (endDateTime.length() > 0) {
			TextView endDateSubtitleTV = endDateFI.toView().findViewById(R.id.descTV);
			// Any earlier " (expired)" suffix is stripped before the test, so repeated builds
			// never stack the marker. It is added back in red only if the saved end is before now.
			endDateSubtitleTV.setText(endDateSubtitleTV.getText().toString().replace(" ("+getString(R.string.expired)+")", ""));

			Date endDateObj = LeafUtility.convertSqlDateTimeToDate(endDateTime);
			if (endDateObj != null && endDateObj.before(new Date())) {
				endDateSubtitleTV.setText(endDateSubtitleTV.getText() + " (" + getString(R.string.expired) + ")");
				LeafUI.textviewSetColor(endDateSubtitleTV, "(" + getString(R.string.expired) + ")", Color.RED);
			}
		}
		if (buildValues) endDateFI.setValue(endDateTime);
		endDateFI.setEnabled(canEdit);

		// Extension rows are created only when the server allows extending.
		if (canExtend) {
			if (extendEndDateFI == null) {
				extendEndDateFI = new DateFormItem(ctx, formLL, getString(R.string.request_to_extend_validity_until) + " *",
						getString(R.string.maximum_extension_duration_is_x, maxDaysGuiStyle), "");
				formLL.addView(extendEndDateFI.toView());
			}
			if (buildValues) {
				// This description view belongs to the extension row, not to the end-date row.
				TextView endDateSubtitleTV = extendEndDateFI.toView().findViewById(R.id.descTV);
				String extend_end_date = formValues.optString("extend_end_date");
				// A pending extension is a non-empty extend_end_date other than the all-zero SQL
				// date. It is shown with a pending status line. Otherwise the row is cleared and
				// its description reset.
				if (extend_end_date.length() > 0 && !extend_end_date.equals("0000-00-00")) {
					extendEndDateFI.setValue(extend_end_date);
					endDateSubtitleTV.setText(
							getString(R.string.maximum_extension_duration_is_x, maxDaysGuiStyle) + "\n" +
									getString(R.string.status) +": " + getString(R.string.pending_approval));
				} else {
					extendEndDateFI.setValue("");
					endDateSubtitleTV.setText(getString(R.string.maximum_extension_duration_is_x, maxDaysGuiStyle));
				}
			}
			if (extendReasonFI == null) {
				extendReasonFI = new EditTextFormItem(ctx, formLL, getString(R.string.extend_validity_reason)+" *", "", "");
				extendReasonFI.disableHint = true;
				formLL.addView(extendReasonFI.toView());
				extendReasonFI.getEditText().setSingleLine(false);
				extendReasonFI.getEditText().setLines(1);
				extendReasonFI.getEditText().setMaxLines(3);
			}
			if (buildValues) extendReasonFI.setValue(formValues.optString("extend_reason"));

			if (extendBtnFI == null) {
				extendBtnFI = new ButtonFormItem(ctx, formLL, getString(R.string.submit_request));
				formLL.addView(extendBtnFI.toView());
				extendBtnFI.getButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitExtend();
					}
				});
			}
		}

		// Holds one inflated view per holder. Child i matches holderInfos entry i, and that
		// alignment is what saveForm, gotImageSuccess and the delete handler rely on.
		if (holderLL == null) {
			holderLL = new LinearLayout(ctx);
			holderLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holderLL.setOrientation(LinearLayout.VERTICAL);
			formLL.addView(holderLL);
		}

		if (addHolderTti == null) {
			addHolderTti = new TextAndThumbnailView(ctx, formLL);
			addHolderTti.setCenterText(getString(R.string.add_x, getString(R.string.season_pass_holder)));
			addHolderTti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adding stops at the unit's maxHolder. For example, with maxHolder 2 and two
					// rows, the tap is ignored.
					if (holderLL.getChildCount() < getSeasonPassHouseObject().maxHolder) {
						addNewSeasonPassHolder(null);
					}
				}
			});
			formLL.addView(addHolderTti.toView());
		}
		addHolderTti.toView().setVisibility(canEdit ? View.VISIBLE : View.GONE);

		if (submitBtnFI == null) {
			submitBtnFI = new ButtonFormItem(ctx, formLL, getString(R.string.submit_for_approval));
			formLL.addView(submitBtnFI.toView());
			submitBtnFI.getButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveForm();
				}
			});
		}
		// The same button creates a new request or updates an existing one.
		submitBtnFI.getButton().setText(getString(id_season_pass> 0 ? R.string.update_submission : R.string.submit_for_approval));
		submitBtnFI.toView().setVisibility(canEdit ? View.VISIBLE : View.GONE);

		// Replaces the row of an earlier build, so the form keeps one delete row, last, below submit.
		View delete = __addCenterTextView(formLL, getString(R.string.delete) + " " + getString(R.string.season_pass), "delete", true);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LeafUI.showPrompt(ctx, R.string.confirmation, R.string.confirm_delete, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						__showLoadingIndicator(false);
						// The delete post carries only the id. On success the list screen is
						// flagged to reload and the activity closes after the message. On failure
						// the error popup shows and the screen stays open.
						API.postAsync(ctx, "iwantto/seasonpass.php", "delete=1&id_season_pass=" + id_season_pass, new API.APIResponseHandler() {
							@Override
							public void processResponse(API.APIResponse ar) {
								if (ctx == null || finished) return;
								__hideLoadingIndicator();
								if (ar.ok()) {
									SeasonPassListActivity.needToRefreshList = true;
									LeafUI.showMessageBox(ctx, R.string.success, R.string.deleted, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}, false);
								} else {
									ar.popupError(ctx);
								}
							}
						});
					}
				}, null);
			}
		});
		// Visible only for an existing request that the server allows to be deleted.
		delete.setVisibility(canDelete && id_season_pass > 0 ? View.VISIBLE : View.GONE);

		// Add member...
		if (buildValues) {
			// Rows and holderInfos are cleared together, then each member is appended in order,
			// which keeps index i of both aligned.
			holderLL.removeAllViews();
			holderInfos.clear();
			if (memberJsonArray != null) {
				for (int i = 0; i < memberJsonArray.length(); i ++) {
					addNewSeasonPassHolder(memberJsonArray.optJSONObject(i));
				}
			}
		}
	}

	private API.APIResponseHandler loadFormResponseHandler = new API.APIResponseHandler() {
		@Override
		public void processResponse(API.APIResponse ar) {
			// The reply may arrive after the activity has finished, so it is then ignored.
			if (ctx == null || finished) return;

			if (ar.ok()) {
				try {
					housesJsonArray = ar.obj.getJSONArray("houses");
					formValues = F.getSingleJsonObjectByKey(ar.obj, "form_values");
					// Handles the first load and also the save and extend replies, which must
					// carry the same houses and form_values. A missing form_values becomes an
					// empty object, so a new request reads id 0 and is_approved 0.
					if (formValues == null) formValues = new JSONObject();
					id_season_pass = formValues.optInt("id_season_pass", 0);
					is_approved = formValues.optInt("is_approved", 0);
					memberJsonArray = formValues.optJSONArray("season_pass_member");
					is_agree_to_url = formValues.optString("is_agree_to_url");

					// Without server flags: editable only while pending (is_approved 0), deletable
					// exactly when editable, never extendable. For example, an approved pass with
					// no flags gets canEdit false and canDelete false.
					if (formValues.opt("can_edit") != null) {
						canEdit = formValues.optBoolean("can_edit");
					} else canEdit = (is_approved == 0); // default;
					if (formValues.opt("can_delete") != null) {
						canDelete = formValues.optBoolean("can_delete");
					} else canDelete = canEdit; // default;
					if (formValues.opt("can_extend") != null) {
						canExtend = formValues.optBoolean("can_extend");
					} else canExtend = false; // default;

					processJson();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (ar.statusCode(-2)) {
				// Other failures show nothing here. Status -2 shows the not-allowed message and
				// leaves the screen open.
				LeafUI.showMessageBox(ctx, R.string.sorry, R.string.edit_is_not_allowed, null);
			}
		}
	};

	private void submitExtend() {
		// Checks run in order: the reason and the new date are present, the new date is not before
		// the current end, the new date is not in the past, and the extension is within maxDays.
		if (extendReasonFI.getValue().length() == 0 || extendEndDateFI.getDate() == null) {
			LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
			return;
		}

		if (endDateFI.getDate().after(extendEndDateFI.getDate())) {
			LeafUI.showMessageBox(ctx, R.string.sorry, R.string.invalid_date_range, null);
			return;
		}

		if (extendEndDateFI.getDate().before(new Date())) {
			LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.end_date) + " (" + extendEndDateFI.getValue() + "): " + getString(R.string.expired), null);
			return;
		}

		long maxDays = getSeasonPassHouseObject().maxDays;
		// Lengths are compared in milliseconds. Starting with 86400L makes the product a long: 186
		// days is 16,070,400,000 ms, which is past the int range. Measured from the current end,
		// so a request 190 days past it with maxDays 186 is rejected.
		if (extendEndDateFI.getDate().getTime() - endDateFI.getDate().getTime() > 86400L * maxDays * 1000) {
			String maxDaysGuiStyle = getString(R.string.x_days, ""+maxDays);
			if (maxDays%31 == 0) {
				maxDaysGuiStyle = getString(R.string.x_months, ""+maxDays/31);
			}
			LeafUI.showMessageBox(ctx, getString(R.string.sorry),
					getString(R.string.validity) +": "+ getString(R.string.maximum_extension_duration_is_x, maxDaysGuiStyle), null);
			return;
		}

		__showLoadingIndicator(false);
		final API.APIResponseHandler extendRH = new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null || finished) return;
				__hideLoadingIndicator();
				if (ar.ok()) {
					// The reply is reused as a fresh load, so the id, approval state and flags
					// refresh. buildForm(true) then rewrites the rows, and isEdited is cleared
					// last because rebuilding the holder rows sets it.
					loadFormResponseHandler.processResponse(ar);
					((MyScrollView) findViewById(R.id.SV)).scrollToTop();
					LeafUtility.toast(ctx, R.string.saved);
					F.log("buildForm() after extend");
					buildForm(true);
					isEdited = false;
				} else {
					ar.popupError(ctx);
				}
			}
		};
		String params = "extend=1";
		params += "&id_season_pass=" + id_season_pass;
		params += "&extend_end_date=" + extendEndDateFI.getValue();
		params += "&extend_reason=" + F.urlEncode(extendReasonFI.getValue());
		API.postAsync(ctx, "iwantto/seasonpass.php", params, extendRH);
	}

	private void saveForm() {
		// Checks run in order: required top fields, date order, end not in the past, validity
		// length, at least one holder, each holder's fields and files, then the agreement box. The
		// first failure shows a message and stops.
		if (titleFI.getValue().length() == 0 || typeFI.getSpinner().getSelectedItemPosition() == -1 ||
				startDateFI.getDate() == null || endDateFI.getDate() == null) {
			LeafUI.showMessageBox(ctx, R.string.sorry, R.string.all_fields_required, null);
			return;
		}

		// A start after the end is rejected, and equal dates pass.
		if (startDateFI.getDate().after(endDateFI.getDate())) {
			LeafUI.showMessageBox(ctx, R.string.sorry, R.string.invalid_date_range, null);
			return;
		}

		if (endDateFI.getDate().before(new Date())) {
			LeafUI.showMessageBox(ctx, getString(R.string.sorry), getString(R.string.end_date) + ": " + getString(R.string.expired), null);
			return;
		}

		SeasonPassHouse houseobj = getSeasonPassHouseObject();

		long maxDays = houseobj.maxDays;
		// Measured from start to end in milliseconds. With maxDays 186 the span may be at most
		// 16,070,400,000 ms.
		if (endDateFI.getDate().getTime() - startDateFI.getDate().getTime() > 86400L *maxDays * 1000) {
			String maxDaysGuiStyle = getString(R.string.x_days, ""+maxDays);
			if (maxDays%31 == 0) {
				maxDaysGuiStyle = getString(R.string.x_months, ""+maxDays/31);
			}
			LeafUI.showMessageBox(ctx, getString(R.string.sorry),
					getString(R.string.validity) +": "+ getString(R.string.maximum_validity_is_x, maxDaysGuiStyle), null);
			return;
		}

		if (holderLL.getChildCount() == 0) {
			LeafUI.showMessageBox(ctx, R.string.sorry, R.string.at_least_1_seasonpass_holder, null);
			return;
		}

		// For each holder, the required text fields are checked first, then the face photo, the IC
		// photo, and the other file only when other-file upload is enabled. The first holder that
		// fails stops the save.
		for (int index = 0; index < holderLL.getChildCount(); index ++) {
			ViewGroup thisView = (ViewGroup) holderLL.getChildAt(index);
			ArrayList<String> rf = houseobj.requiredFieldsArray;
			if ((rf.contains("name") && ((EditText) thisView.findViewById(R.id.nameET)).getText().length() == 0) ||
					(rf.contains("ic") && ((EditText) thisView.findViewById(R.id.icET)).getText().length() == 0) ||
					(rf.contains("phone_number") && ((EditText) thisView.findViewById(R.id.phoneET)).getText().length() == 0) ||
					(rf.contains("vehicle_number") && ((EditText) thisView.findViewById(R.id.vehicleNumberET)).getText().length() == 0) ||
					(rf.contains("vehicle_model") && ((EditText) thisView.findViewById(R.id.vehicleModelET)).getText().length() == 0) ||
					(rf.contains("email") && ((EditText) thisView.findViewById(R.id.emailET)).getText().length() == 0)) {
				LeafUI.showMessageBox(ctx, getString(R.string.season_pass_holder), getString(R.string.asterisk_required_fields), null);
				return;
			} else if (rf.contains("face_photo") && holderInfos.get(index).photoFile == null) {
				LeafUI.showMessageBox(ctx, getString(R.string.season_pass_holder), getString(R.string.x_is_required, getString(R.string.facephoto)), null);
				return;
			} else if (rf.contains("ic_photo") && holderInfos.get(index).icPhotoFile == null) {
				LeafUI.showMessageBox(ctx, getString(R.string.season_pass_holder), getString(R.string.x_is_required, getString(R.string.ic_passport_photo)), null);
				return;
			} else if (houseobj.other_file_upload_enabled == 1 && rf.contains("other_file") &&
					holderInfos.get(index).otherFileFile == null) {
				LeafUI.showMessageBox(ctx, getString(R.string.season_pass_holder), getString(R.string.x_is_required, houseobj.other_file_upload_purpose), null);
				return;
			}
		}
		// An unchecked agreement box blocks the submit.
		if (confirmBoxAboveSubmitFI != null && !confirmBoxAboveSubmitFI.getCheckBox().isChecked()) {
			LeafUI.showMessageBox(ctx, getString(R.string.sorry),
					getString(R.string.x_is_required, "\"" + confirmBoxCurrentAgreeToTitle + "\""), null);
			return;
		}

		__showLoadingIndicator(false);
		final API.APIResponseHandler submitRH = new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null || finished) return;
				__hideLoadingIndicator();
				if (ar.ok()) {
					// The server has applied the queued deletions, so the list is cleared before
					// the reply rebuilds the form through the load handler.
					SeasonPassListActivity.needToRefreshList = true;
					idSeasonPassMemberToDelete.clear();
					loadFormResponseHandler.processResponse(ar);
					((MyScrollView) findViewById(R.id.SV)).scrollToTop();
					LeafUtility.toast(ctx, R.string.saved);
					F.log("buildForm() after save");
					buildForm(true);
					isEdited = false;
				} else {
					ar.popupError(ctx);
				}
			}
		};

		HashMap<String, String> params = new HashMap<>();
		params.put("submit", "1");
		params.put("id_season_pass", id_season_pass> 0 ? ""+id_season_pass : "0");
		// The unit is read again by spinner position straight from housesJsonArray, and its
		// id_house_member is sent as a string.
		JSONObject houseObj = housesJsonArray.optJSONObject(housesFI.getSpinner().getSelectedItemPosition());
		params.put("id_house_member", houseObj.optString("id_house_member"));
		params.put("title", titleFI.getValue());
		// The type is sent as its key, not as its translated label.
		params.put("type", houseobj.typesKeyArray.get(typeFI.getSpinner().getSelectedItemPosition()));
		// Date and time are formatted separately from the same Date value.
		params.put("start_date", F.dateformatter_sqldate.format(startDateFI.getDate()));
		params.put("start_time", F.dateformatter_sqltime.format(startDateFI.getDate()));
		params.put("end_date", F.dateformatter_sqldate.format(endDateFI.getDate()));
		params.put("end_time", F.dateformatter_sqltime.format(endDateFI.getDate()));

		ArrayList<LeafHttp.UploadFileInfo> uploadFileArr = new ArrayList<>();
		// Each holder's values go under keys indexed by row, e.g. the second holder's name is
		// "holder_name[1]".
		for (int index = 0; index < holderLL.getChildCount(); index ++) {
			SeasonPassHolderInfo holderinfoObj = holderInfos.get(index);
			ViewGroup thisView = (ViewGroup) holderLL.getChildAt(index);
			params.put("holder_name["+index+"]", ((EditText) thisView.findViewById(R.id.nameET)).getText().toString());
			params.put("holder_ic["+index+"]", ((EditText) thisView.findViewById(R.id.icET)).getText().toString());
			params.put("holder_email["+index+"]", ((EditText) thisView.findViewById(R.id.emailET)).getText().toString());
			params.put("holder_phone["+index+"]", ((EditText) thisView.findViewById(R.id.phoneET)).getText().toString());
			params.put("holder_vehicle_number["+index+"]", ((EditText) thisView.findViewById(R.id.vehicleNumberET)).getText().toString());
			params.put("holder_vehicle_model["+index+"]", ((EditText) thisView.findViewById(R.id.vehicleModelET)).getText().toString());

			// Saved holders send their server id and new rows send 0.
			params.put("holder_id["+index+"]", "" + holderinfoObj.idSeasonPassMember);
			F.log("submit: holder_id["+index+" = " + holderinfoObj.idSeasonPassMember);

			// The filename is sent for every holder, empty without a file, while the bytes are
			// uploaded only when HasNew is set, meaning the file was captured or picked on this
			// screen. All three slots are sent as image/jpeg.
			params.put("holder_photo_filename["+index+"]", holderinfoObj.photoFile != null ? holderinfoObj.photoFile.getName() : "");
			if (holderinfoObj.photoFile != null && holderinfoObj.photoHasNew) {
				uploadFileArr.add(new LeafHttp.UploadFileInfo(
						holderinfoObj.photoFile, "photo["+index+"]", "image/jpeg"
				));
			}
			params.put("holder_ic_photo_filename["+index+"]", holderinfoObj.icPhotoFile != null ? holderinfoObj.icPhotoFile.getName() : "");
			if (holderinfoObj.icPhotoFile != null && holderinfoObj.icPhotoHasNew) {
				uploadFileArr.add(new LeafHttp.UploadFileInfo(
						holderinfoObj.icPhotoFile, "ic_photo["+index+"]", "image/jpeg"
				));
			}
			// Other-file keys are added only when the unit enables that upload.
			if (houseobj.other_file_upload_enabled == 1) {
				params.put("holder_other_file_filename["+index+"]", holderinfoObj.otherFileFile != null ? holderinfoObj.otherFileFile.getName() : "");
				if (holderinfoObj.otherFileFile != null && holderinfoObj.otherFileHasNew) {
					uploadFileArr.add(new LeafHttp.UploadFileInfo(
							holderinfoObj.otherFileFile, "other_file["+index+"]", "image/jpeg"
					));
				}
			}
		}

		if (idSeasonPassMemberToDelete.size() > 0) {
			params.put("delete_id_season_pass_member", F.joinList(idSeasonPassMemberToDelete));
		}

		// agreed_to_url goes out only when the box is checked and the URL is non-empty.
		if (confirmBoxAboveSubmitFI != null && confirmBoxAboveSubmitFI.getCheckBox().isChecked()) {
			if (confirmBoxCurrentAgreeToUrl != null && confirmBoxCurrentAgreeToUrl.length() > 0) {
				params.put("agreed_to_url", confirmBoxCurrentAgreeToUrl);
			}
		}

		API.uploadAsync(ctx, "iwantto/seasonpass.php", params, uploadFileArr, submitRH, null);
	}

	private void updateFieldsAndRequiredAfterChangeHouse() {
		F.log("updateFieldsAndRequiredAfterChangeHouse()");
		// Reapplies the selected unit's rules to the existing rows after a unit change: other-file
		// column shown with weight 3 or hidden with weight 2, required marks on photo labels and
		// hints, and hidden fields. Unlike addNewSeasonPassHolder, it writes each hint with or
		// without " *", so a dropped requirement loses its mark. The name field is never hidden.
		SeasonPassHouse houseobj = getSeasonPassHouseObject();

		if (houseobj == null) {
			return;
		}

		int count = holderLL.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i ++) {
				ViewGroup thisView = (ViewGroup) holderLL.getChildAt(i);

				// face_img && ic_img && other_img
				if (houseobj.other_file_upload_enabled == 0) {
					__hide(thisView, R.id.other_imgLL);
					((LinearLayout) thisView.findViewById(R.id.photoLL)).setWeightSum(2);
				} else {
					__show(thisView, R.id.other_imgLL);
					((LinearLayout) thisView.findViewById(R.id.photoLL)).setWeightSum(3);
					((TextView) thisView.findViewById(R.id.other_img_tv)).setText(houseobj.other_file_upload_purpose
							+ (houseobj.requiredFieldsArray.contains("other_file") ? " *" : ""));
				}

				((TextView) thisView.findViewById(R.id.face_img_tv)).setText(getString(R.string.facephoto)
						+ (houseobj.requiredFieldsArray.contains("face_photo") ? " *" : ""));
				((TextView) thisView.findViewById(R.id.ic_img_tv)).setText(getString(R.string.ic_passport_photo)
						+ (houseobj.requiredFieldsArray.contains("ic_photo") ? " *" : ""));

				FloatingHintEditText nameET = thisView.findViewById(R.id.nameET);
				FloatingHintEditText icET = thisView.findViewById(R.id.icET);
				FloatingHintEditText phoneET = thisView.findViewById(R.id.phoneET);
				FloatingHintEditText emailET = thisView.findViewById(R.id.emailET);
				FloatingHintEditText vehicleModelET = thisView.findViewById(R.id.vehicleModelET);
				FloatingHintEditText vehicleNumberET = thisView.findViewById(R.id.vehicleNumberET);

				nameET.setHint(getString(R.string.name) + (houseobj.requiredFieldsArray.contains("name") ? " *" : ""));
				icET.setHint(getString(R.string.ic_passport_number) + (houseobj.requiredFieldsArray.contains("ic") ? " *" : ""));
				phoneET.setHint(getString(R.string.phone_number) + (houseobj.requiredFieldsArray.contains("phone_number") ? " *" : ""));
				emailET.setHint(getString(R.string.email_address) + (houseobj.requiredFieldsArray.contains("email") ? " *" : ""));
				vehicleNumberET.setHint(getString(R.string.carplate) + (houseobj.requiredFieldsArray.contains("vehicle_number") ? " *" : ""));
				vehicleModelET.setHint(getString(R.string.vehicle_model) + (houseobj.requiredFieldsArray.contains("vehicle_model") ? " *" : ""));

				icET.setVisibility(houseobj.hideFieldsArray.contains("ic") ? View.GONE : View.VISIBLE);
				phoneET.setVisibility(houseobj.hideFieldsArray.contains("phone_number") ? View.GONE : View.VISIBLE);
				emailET.setVisibility(houseobj.hideFieldsArray.contains("email") ? View.GONE : View.VISIBLE);
				vehicleNumberET.setVisibility(houseobj.hideFieldsArray.contains("vehicle_number") ? View.GONE : View.VISIBLE);
				vehicleModelET.setVisibility(houseobj.hideFieldsArray.contains("vehicle_model") ? View.GONE : View.VISIBLE);
			}
		}
	}

	private void addNewSeasonPassHolder(JSONObject memberObj) {
		// Marks the screen edited even when loading saved members, which is why the load and save
		// paths clear isEdited afterwards.
		isEdited = true;
		LayoutInflater myInflater = LayoutInflater.from(ctx);
		final View holderView = myInflater.inflate(R.layout.infl_one_seasonpass_holder, holderLL, false);
		// currentCount is the new row's index in both holderLL and holderInfos, since both are
		// appended at the end. The info entry is added at once so that
		// holderInfos.get(currentCount) below is valid, while the view joins holderLL only at the
		// end of this method.
		int currentCount = holderLL.getChildCount();
		holderView.setTag(currentCount);

		holderInfos.add(new SeasonPassHolderInfo());
		if (canEdit) {
			holderView.findViewById(R.id.deleteimg).setVisibility(View.VISIBLE);
			holderView.findViewById(R.id.deleteimg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's index is found at click time, because earlier deletions shift
					// positions and the index at creation would be stale.
					int index = 0;
					for (int i = 0; i < holderLL.getChildCount(); i++) {
						if (holderLL.getChildAt(i) == holderView) {
							index = i;
							break;
						}
					}
					SeasonPassHolderInfo holderinfoObj = holderInfos.get(index);
					// Only rows already saved on the server, with id above 0, are queued for
					// deletion.
					if (holderinfoObj.idSeasonPassMember > 0) {
						idSeasonPassMemberToDelete.add(holderinfoObj.idSeasonPassMember);
					}

					// View and info are removed at the same index to keep them aligned. Then the
					// row's local files are deleted.
					holderLL.removeView(holderView);
					holderInfos.remove(index);
					if (holderinfoObj.photoFile != null && holderinfoObj.photoFile.exists()) {
						holderinfoObj.photoFile.delete();
					}
					if (holderinfoObj.icPhotoFile != null && holderinfoObj.icPhotoFile.exists()) {
						holderinfoObj.icPhotoFile.delete();
					}
					if (holderinfoObj.otherFileFile != null && holderinfoObj.otherFileFile.exists()) {
						holderinfoObj.otherFileFile.delete();
					}
					refreshAddNewHolderTti();
				}
			});
		} else {
			holderView.findViewById(R.id.deleteimg).setVisibility(View.GONE);
		}
		((TextView) holderView.findViewById(R.id.numberTV)).setText(getString(R.string.season_pass_holder) + " #" + (currentCount +1));
		FloatingHintEditText nameET = holderView.findViewById(R.id.nameET);
		FloatingHintEditText icET = holderView.findViewById(R.id.icET);
		FloatingHintEditText phoneET = holderView.findViewById(R.id.phoneET);
		FloatingHintEditText emailET = holderView.findViewById(R.id.emailET);
		FloatingHintEditText vehicleModelET = holderView.findViewById(R.id.vehicleModelET);
		FloatingHintEditText vehicleNumberET = holderView.findViewById(R.id.vehicleNumberET);

		MyImageView faceImg = holderView.findViewById(R.id.face_img);
		MyImageView icImg = holderView.findViewById(R.id.ic_img);
		MyImageView otherImg = holderView.findViewById(R.id.other_img);
		Button shareBtn = holderView.findViewById(R.id.shareBtn);

		SeasonPassHouse houseobj = getSeasonPassHouseObject();
		ArrayList<String> required_fields_arr = houseobj.requiredFieldsArray;

		// Two photo columns share a weight sum of 2, and with the other-file column the sum is 3.
		if (houseobj.other_file_upload_enabled == 0) {
			__hide(holderView, R.id.other_imgLL);
			((LinearLayout) holderView.findViewById(R.id.photoLL)).setWeightSum(2);
		} else {
			__show(holderView, R.id.other_imgLL);
			((LinearLayout) holderView.findViewById(R.id.photoLL)).setWeightSum(3);
		}

		// Marks are added only for required fields. Other hints keep whatever the inflated layout
		// sets.
		if (required_fields_arr.contains("name")) nameET.setHint(getString(R.string.name) + " *");
		if (required_fields_arr.contains("ic")) icET.setHint(getString(R.string.ic_passport_number) + " *");
		if (required_fields_arr.contains("phone_number")) phoneET.setHint(getString(R.string.phone_number) + " *");
		if (required_fields_arr.contains("email")) emailET.setHint(getString(R.string.email_address) + " *");
		if (required_fields_arr.contains("vehicle_number")) vehicleNumberET.setHint(getString(R.string.carplate) + " *");
		if (required_fields_arr.contains("vehicle_model")) vehicleModelET.setHint(getString(R.string.vehicle_model) + " *");

		if (required_fields_arr.contains("ic_photo")) ((TextView) holderView.findViewById(R.id.ic_img_tv)).setText(getString(R.string.ic_passport_photo) + " *");
		if (required_fields_arr.contains("face_photo")) ((TextView) holderView.findViewById(R.id.face_img_tv)).setText(getString(R.string.facephoto) + " *");
		if (houseobj.other_file_upload_enabled == 1) ((TextView) holderView.findViewById(R.id.other_img_tv)).setText(houseobj.other_file_upload_purpose
				+ (required_fields_arr.contains("other_file") ? " *" : ""));

		nameET.setEnabled(canEdit);
		icET.setEnabled(canEdit);
		phoneET.setEnabled(canEdit);
		emailET.setEnabled(canEdit);
		vehicleModelET.setEnabled(canEdit);
		vehicleNumberET.setEnabled(canEdit);

		icET.setVisibility(houseobj.hideFieldsArray.contains("ic") ? View.GONE : View.VISIBLE);
		phoneET.setVisibility(houseobj.hideFieldsArray.contains("phone_number") ? View.GONE : View.VISIBLE);
		emailET.setVisibility(houseobj.hideFieldsArray.contains("email") ? View.GONE : View.VISIBLE);
		vehicleNumberET.setVisibility(houseobj.hideFieldsArray.contains("vehicle_number") ? View.GONE : View.VISIBLE);
		vehicleModelET.setVisibility(houseobj.hideFieldsArray.contains("vehicle_model") ? View.GONE : View.VISIBLE);

		// A saved member fills the texts, its server id and its three file slots.
		if (memberObj != null) {
			nameET.setText(memberObj.optString("name"));
			icET.setText(memberObj.optString("ic"));
			phoneET.setText(memberObj.optString("phone_number"));
			emailET.setText(memberObj.optString("email"));
			vehicleModelET.setText(memberObj.optString("vehicle_model"));
			vehicleNumberET.setText(memberObj.optString("vehicle_number"));
			holderInfos.get(currentCount).idSeasonPassMember = memberObj.optInt("id_season_pass_member");

			String faceimgUrl = memberObj.optString("photo_url");
			if (faceimgUrl.length() > 0) {
				// Each server file maps to a file in the folder at F.SEASONPASS_TEMP_FOLDER_PATH,
				// named after the last path part of the URL. HasNew stays false, so saveForm sends
				// only the name.
				File file = new File(F.SEASONPASS_TEMP_FOLDER_PATH, LeafUtility.getFilenameFromPath(faceimgUrl));
				faceImg.setupUrlPhoto_LocalOnly(faceimgUrl, R.drawable.select_gallery_add, file);
				holderInfos.get(currentCount).photoFile = file;
			} else {
				faceImg.setupResourcePhoto(R.drawable.select_gallery_add);
			}
			holderInfos.get(currentCount).photoHasNew = false;

			String icimgUrl = memberObj.optString("ic_photo_url");
			if (icimgUrl.length() > 0) {
				File file = new File(F.SEASONPASS_TEMP_FOLDER_PATH, LeafUtility.getFilenameFromPath(icimgUrl));
				icImg.setupUrlPhoto_LocalOnly(icimgUrl, R.drawable.select_gallery_add, file);
				holderInfos.get(currentCount).icPhotoFile = file;
			} else {
				icImg.setupResourcePhoto(R.drawable.select_gallery_add);
			}
			holderInfos.get(currentCount).icPhotoHasNew = false;

			String otherFileUrl = memberObj.optString("other_file_url");
			if (otherFileUrl.length() > 0) {
				File file = new File(F.SEASONPASS_TEMP_FOLDER_PATH, LeafUtility.getFilenameFromPath(otherFileUrl));
				// Only the preview depends on the extension check, and the slot records the file
				// either way.
				if (F.isPhotoExtension(otherFileUrl)) {
					otherImg.setupUrlPhoto_LocalOnly(otherFileUrl, R.drawable.select_gallery_add, file);
				}
				holderInfos.get(currentCount).otherFileFile = file;
			} else {
				otherImg.setupResourcePhoto(R.drawable.select_gallery_add);
			}
			holderInfos.get(currentCount).otherFileHasNew = false;

			// With other-file upload disabled, the other image is reset and hidden.
			if (houseobj.other_file_upload_enabled == 0) {
				otherImg.setupResourcePhoto(R.drawable.select_gallery_add);
				otherImg.setVisibility(View.GONE);
			}

			holderInfos.get(currentCount).digitalPassUrl = memberObj.optString("digital_pass_url");
			holderInfos.get(currentCount).smsContent = memberObj.optString("sms_content");

			// The share button appears only when the server sent sms_content, and it shares that
			// text.
			if (holderInfos.get(currentCount).smsContent.length() > 0) {
				shareBtn.setVisibility(View.VISIBLE);
				shareBtn.setText(getString(R.string.share) + " QR Code");
				final String thisSmsContent = holderInfos.get(currentCount).smsContent;
				shareBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						F.shareText(ctx, thisSmsContent);
					}
				});
			} else {
				shareBtn.setVisibility(View.GONE);
			}
		} else {
			// A blank row has id 0, so it is never queued for server deletion.
			holderInfos.get(currentCount).idSeasonPassMember = 0;
			faceImg.setupResourcePhoto(R.drawable.select_gallery_add);
			icImg.setupResourcePhoto(R.drawable.select_gallery_add);
			otherImg.setupResourcePhoto(R.drawable.select_gallery_add);

			shareBtn.setVisibility(View.GONE);
		}

		// One listener serves all three images, and it tells them apart by the tapped view's id.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int thisIndex = 0;
				for (int i = 0; i < holderLL.getChildCount(); i ++) {
					if (holderLL.getChildAt(i) == holderView) {
						thisIndex = i;
						break;
					}
				}

				ImageRequestFor thisImageRequestFor = ImageRequestFor.FacePhoto;
				String dialogTitle = getString(R.string.facephoto);
				String samplePhotoUrl = "";
				// The tapped view picks the slot, the dialog title and the sample URL. Other-file
				// requests have no sample.
				if (v.getId() == R.id.face_img) {
					thisImageRequestFor = ImageRequestFor.FacePhoto;
					dialogTitle = getString(R.string.facephoto);
					samplePhotoUrl = getSeasonPassHouseObject().sample_face_photo_url;
				} else if (v.getId() == R.id.ic_img) {
					thisImageRequestFor = ImageRequestFor.IcPhoto;
					dialogTitle = getString(R.string.ic_passport_photo);
					samplePhotoUrl = getSeasonPassHouseObject().sample_ic_photo_url;
				} else if (v.getId() == R.id.other_img) {
					thisImageRequestFor = ImageRequestFor.OtherFile;
					dialogTitle = getSeasonPassHouseObject().other_file_upload_purpose;
				}

				final int finalThisIndex = thisIndex;
				final ImageRequestFor finalThisImageRequestFor = thisImageRequestFor;
				final String finalSamplePhotoUrl = samplePhotoUrl;
				if (canEdit) {
					// The labels and runnables arrays line up by position: take, choose, view
					// photo (null without an existing file), view sample (null without a sample
					// URL).
					UI.showSelectionDialog(ctx, dialogTitle, new String[]{
									getString(R.string.take_photo),
									getString(R.string.choose_photo),
									(getHolderPhotoFile(thisIndex, thisImageRequestFor) != null && getHolderPhotoFile(thisIndex, thisImageRequestFor).exists()) ? getString(R.string.view_photo) : null,
									samplePhotoUrl.length() > 0 ? getString(R.string.view_sample) : null
							},
							new Runnable[]{
									new Runnable() {
										@Override
										public void run() {
											// Index and slot are stored before launching because
											// the result arrives later in onActivityResult. A
											// fresh temp file becomes the destination.
											currentImageRequestForIndex = finalThisIndex;
											currentImageRequestFor = finalThisImageRequestFor;
											F.log("currentImageRequestForIndex=" + currentImageRequestForIndex);
											captureOrSelectPhotoTempFile = getNewTempCameraFile();
											__getCameraPhoto(captureOrSelectPhotoTempFile);
										}
									},
									new Runnable() {
										@Override
										public void run() {
											currentImageRequestForIndex = finalThisIndex;
											currentImageRequestFor = finalThisImageRequestFor;
											F.log("currentImageRequestForIndex=" + currentImageRequestForIndex);
											// The gallery route also sets the destination here,
											// and the picked image is copied to a separate file
											// first.
											captureOrSelectPhotoTempFile = getNewTempCameraFile();
											__getGalleryPhoto();
										}
									},
									(getHolderPhotoFile(thisIndex, thisImageRequestFor) != null && getHolderPhotoFile(thisIndex, thisImageRequestFor).exists()) ?
											new Runnable() {
												@Override
												public void run() {
													F.openViewPhotoActivity_WebPhoto(ctx, "", getHolderPhotoFile(finalThisIndex, finalThisImageRequestFor));
												}
											} : null,
									samplePhotoUrl.length() > 0 ? new Runnable() {
										@Override
										public void run() {
											// The sample is looked up by its filename in the
											// season pass folder.
											File originalFile = new File(F.SEASONPASS_TEMP_FOLDER_PATH, F.getFilenameFromPath(finalSamplePhotoUrl));
											F.openViewPhotoActivity_WebPhoto(ctx, finalSamplePhotoUrl, originalFile, false, "");
										}
									} : null
							}
					);
				} else {
					// When editing isn't allowed, a tap only opens an existing file with a photo
					// extension.
					File file = getHolderPhotoFile(thisIndex, thisImageRequestFor);
					if (file != null && file.exists() && F.isPhotoExtension(file.getAbsolutePath())) {
						F.openViewPhotoActivity_WebPhoto(ctx, "", file);
					}
				}
			}
		};
		faceImg.setOnClickListener(clickListener);
		icImg.setOnClickListener(clickListener);
		otherImg.setOnClickListener(clickListener);

		holderLL.addView(holderView);

		// Process addHolderTti visibility...
		refreshAddNewHolderTti();
	}

	private void refreshAddNewHolderTti() {
		// Visible only while the row count is below the unit's maxHolder and editing is allowed.
		// For example, maxHolder 1 with one row hides it.
		if (addHolderTti != null) {
			if (holderLL.getChildCount() < getSeasonPassHouseObject().maxHolder && canEdit) {
				addHolderTti.toView().setVisibility(View.VISIBLE);
			} else {
				addHolderTti.toView().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * State for one holder row, kept at the same index as its view. Each HasNew flag becomes true
	 * only for a file captured or picked on this screen, which makes saveForm upload it.
	 */
	protected class SeasonPassHolderInfo {
		protected String digitalPassUrl, smsContent;
		protected int idSeasonPassMember;
		protected File photoFile, icPhotoFile, otherFileFile;
		protected boolean photoHasNew = false, icPhotoHasNew = false, otherFileHasNew = false;
	}

	private File getNewTempCameraFile() {
		// The name comes from the current time in whole seconds. For example, 5,432,100 ms gives
		// "5432.jpg".
		return new File(F.SEASONPASS_TEMP_FOLDER_PATH, System.currentTimeMillis()/1000 + ".jpg");
	}

	/**
	 * Both routes pass through the confirm screen, then the confirmed file is resized into
	 * captureOrSelectPhotoTempFile and gotImageSuccess stores it. Cancelling the confirm screen
	 * does nothing.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		F.log("onActivityResult 1");
		super.onActivityResult(requestCode, resultCode, data);
		F.log("onActivityResult. requestCode=" + requestCode + " ; resultCode=" + resultCode);
		// 2888: gallery photo selected; 1888: camera photo captured.
		if (requestCode == 2888 && resultCode == RESULT_OK) {
			// Gallery content is first copied into a fixed file. If nothing is written, a toast is
			// shown and the flow stops.
			File file = new File(F.TEMP_FOLDER_PATH + "tempgalleryphoto.jpg");
			copyActivityResultGalleryContentToTempFile(data, file);

			if (file.exists()) {
				F.openConfirmPhotoActivity(ctx, file.getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {
					@Override
					public void OnCallback(File finalfile) {
						UI.resizeJpegPhotoAndResave(finalfile, captureOrSelectPhotoTempFile, 600);
						gotImageSuccess();
					}
				}, new Runnable() {
					@Override
					public void run() {
					}
				});
			} else {
				F.toast(ctx, R.string.invalidrequest);
			}
		} else if (requestCode == 1888 && resultCode == RESULT_OK && captureOrSelectPhotoTempFile != null) {
			// The camera writes straight to the temp file that was handed to __getCameraPhoto, so
			// that file must already be set.
			F.openConfirmPhotoActivity(ctx, captureOrSelectPhotoTempFile.getAbsolutePath(), new ConfirmPhotoActivity.FinalPhotoCallback() {
				@Override
				public void OnCallback(File finalfile) {
					UI.resizeJpegPhotoAndResave(finalfile, captureOrSelectPhotoTempFile, 600);
					gotImageSuccess();
				}
			}, new Runnable() {
						@Override
						public void run() {
						}
					});
		}
	}

	private void gotImageSuccess() {
		// Nothing changes when the resize produced no file.
		if (captureOrSelectPhotoTempFile == null || !captureOrSelectPhotoTempFile.exists()) {
			return;
		}

		isEdited = true;

		int imgViewId = R.id.face_img;
		// Both the file and its HasNew flag are set, so the next save uploads it under the
		// matching field.
		if (currentImageRequestFor == ImageRequestFor.FacePhoto) {
			holderInfos.get(currentImageRequestForIndex).photoHasNew = true;
			holderInfos.get(currentImageRequestForIndex).photoFile = captureOrSelectPhotoTempFile;
			imgViewId = R.id.face_img;
		} else if (currentImageRequestFor == ImageRequestFor.IcPhoto) {
			holderInfos.get(currentImageRequestForIndex).icPhotoHasNew = true;
			holderInfos.get(currentImageRequestForIndex).icPhotoFile = captureOrSelectPhotoTempFile;
			imgViewId = R.id.ic_img;
		} else if (currentImageRequestFor == ImageRequestFor.OtherFile) {
			holderInfos.get(currentImageRequestForIndex).otherFileHasNew = true;
			holderInfos.get(currentImageRequestForIndex).otherFileFile = captureOrSelectPhotoTempFile;
			imgViewId = R.id.other_img;
		}

		// The row is found by the stored index, and its image is reloaded.
		View holderView = holderLL.getChildAt(currentImageRequestForIndex);
		MyImageView imageView = holderView.findViewById(imgViewId);
		imageView.recycle();
		// The one-argument call reads currentImageRequestFor, so it returns the file assigned just
		// above.
		imageView.setupFilePhoto(getHolderPhotoFile(currentImageRequestForIndex).getAbsolutePath(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// When the shared back handling returns false, it has consumed the press.
		if (!__onBackPressedBehaviors()) return;

		// A prompt appears only when the request is editable and something has changed. A locked
		// request exits directly.
		if (canEdit && (isEdited || (titleFI != null && titleFI.isEdited()) || (typeFI != null && typeFI.isEdited()) ||
				(startDateFI != null && startDateFI.isEdited()) || (endDateFI != null && endDateFI.isEdited()))
		) {
			LeafUI.showPrompt(ctx, R.string.confirmation, R.string.unsaved_changes_confirm_exit, R.string.exit, R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
