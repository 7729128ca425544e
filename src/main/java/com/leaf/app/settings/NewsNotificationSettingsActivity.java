/*
 * Lets the user switch news notifications on or off for each group and saves the choice to the
 * server. If the settings_show_news_notification setting is "0", the activity closes at once.
 * setupPage fetches the server's list of stopped group ids and then lists every local group with a
 * checkbox, ticked unless its id is in that list. Checkbox changes edit stop_notf_gids and set
 * edited. Save posts the list, and Back asks for confirmation before leaving while edited is set.
 */
package com.leaf.app.settings;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsNotificationSettingsActivity extends LeafActivity {

	/**
	 * Set by any checkbox change and cleared after a successful save. While it is true, Back shows
	 * the unsaved-changes prompt.
	 */
	private boolean edited = false;
	/**
	 * Ids of groups whose news notifications are stopped, kept as strings so that contains and
	 * remove match the string form of each checkbox tag. This is the list that save_form sends.
	 */
	private ArrayList<String> stop_notf_gids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DB.getSettings(ctx, "settings_show_news_notification").equals("0")) {
			finish();
			return;
		}

		setContentView(R.layout.layout_linearlayout);
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(getString(R.string.enable_disable_specific_notification), getString(R.string.news));

		__delaySetupPage();
	}

	@Override
	protected void setupPage() {

		String postbody = "type=news&get=1";
		API.postAsyncWithRetryButton(ctx, "user/notification-settings.php", postbody, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null) return;
				if (!ar.ok()) return;


				final LinearLayout mainContent = (LinearLayout)findViewById(R.id.mainContent);
				// The Save button appears only after the fetch succeeds.
				__setupTopTextButton(1, getString(R.string.save), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						save_form();
					}
				});
				__addDarkGrayTextView(mainContent, R.string.news_notification_desc);


				DB db = DB.getInstance(ctx);

				try {
					db.beginTransaction(false);

					JSONArray tmp = ar.obj.getJSONArray("stop_id_group");
					stop_notf_gids = new ArrayList<String>();
					if (tmp.length() > 0) {
						for (int i = 0; i < tmp.length(); i++) {
							// Stored as text so that later lookups with ""+groupid find it.
							stop_notf_gids.add("" + tmp.getInt(i));
						}
					}


					Cursor cursor = db.rawQuery("SELECT * FROM groups");
					if (cursor.getCount() > 0) {
						final int THUMBNAIL_WIDTH = LeafUI.convertDpToPx(ctx, 50);

						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							final int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));

							TextAndThumbnailView textThumbView = new TextAndThumbnailView(ctx, mainContent);
							textThumbView.getLeftImageView().setupGroupPhoto(groupid, THUMBNAIL_WIDTH);
							textThumbView.setCenterText(cursor.getString(cursor.getColumnIndex("groupname")));
							textThumbView.setBorderBtm(true);

							final CheckBox cb = textThumbView.viewHolder.checkbox;
							cb.setVisibility(View.VISIBLE);

							// Every group starts ticked unless its id is in the stopped list. The
							// listener is attached after setChecked, so setting this starting
							// state does not mark the page as edited.
							cb.setChecked(true);
							if (stop_notf_gids != null && stop_notf_gids.contains(""+groupid)) cb.setChecked(false);
							cb.setTag(groupid);
							cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									if (buttonView.getTag() == null) return;

									edited = true;

									String gid = buttonView.getTag().toString();
									// Unticking adds the id at most once, and ticking removes it.
									// For example, untick group 5, tick it, then untick it again,
									// and "5" ends up in the list exactly once.
									if (isChecked == false) {
										//not checked, record it
										if (!stop_notf_gids.contains(gid)) stop_notf_gids.add(gid);
									} else {
										//checked, remove from stop_notf_gids ArrayList
										if (stop_notf_gids.contains(gid)) {
											// gid is a String, so this calls remove(Object), not
											// removal by index.
											stop_notf_gids.remove(gid);
										}
									}
								}
							});

							textThumbView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Tapping anywhere on the row toggles the box, which fires the
									// listener above.
									cb.toggle();
								}
							});

							mainContent.addView(textThumbView.toView());
							cursor.moveToNext();
						}
					}
					cursor.close();

					db.setTransactionSuccessful();

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		});
	}

	private void save_form() {

		__showLoadingIndicator(false);

		String postbody = "type=news&save=1";

		// The whole stopped list is sent on each save, so ids from the server that have no local
		// group row are sent back unchanged.
		postbody += "&stop_id_group=" + LeafUtility.joinList(stop_notf_gids);

		API.postAsync(ctx, "user/notification-settings.php", postbody, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null) return;

				__hideLoadingIndicator();

				if (ar.ok()) {
					edited = false;
					F.toast(ctx, R.string.saved);
					finish();
				} else {
					ar.toastError(ctx);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;
		// With unsaved edits, Yes closes the page without saving and No, which has a null
		// listener, keeps it open.
		if (edited) {
			UI.showPrompt(ctx, R.string.sorry, R.string.unsaved_changes_confirm_exit, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialogInterface, int i) {
					finish();
				}
			}, null);
		} else {
			super.onBackPressed();
		}

	}

	@Override public void onDestroy() { super.onDestroy(); }

}
