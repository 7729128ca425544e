/*
 * Shows pending requests to join the user's groups and lets each one be answered from its own row.
 * On open it clears the join-request notification. setupPage then fetches fresh request data and
 * stores each group's requestedtojoin value and the requesting users in the local database, and
 * only after that calls build_list. build_list reads those stored columns back, turns each
 * requestedtojoin value into numeric user ids with toIdList, and adds one row per matching user to
 * mainContent. A row removes itself when its request call completes, and the empty-list text
 * appears once the last row is gone.
 */
package com.leaf.app.settings;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroupRequestActivity extends LeafActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_linearlayout);
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(getString(R.string.join_group_request));

		NotifyManager.cancel(ctx, "newjoinrequest");

		__delaySetupPage();
	}

	@Override
	protected void setupPage() {

		// The response holds a groups array of groupid/requestedtojoin pairs and a users array.
		// The list is built only after both are stored, because build_list reads from the
		// database, not from this response.
		API.postAsyncWithRetryButton(ctx, "groups/refresh-group-requests.php", null, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				// Stops when ctx is null, so no database or view work is done without a context.
				if (ctx == null) return;

				if (ar.ok()) {

					try {
						JSONObject obj = ar.obj;
						//save group
						JSONArray jsonArray = obj.getJSONArray("groups");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								// requestedtojoin is quoted with sqlEscapeString and groupid is
								// read as an int, so neither value can break the SQL text it is
								// joined into.
								DB.getInstance(ctx).executeWithTransaction("UPDATE groups SET requestedtojoin = " + DatabaseUtils.sqlEscapeString(jsonObject.getString("requestedtojoin")) + " WHERE groupid = " + jsonObject.getInt("groupid"));
							}
						}

						//save users (use for username display)
						JSONArray userArray = obj.getJSONArray("users");
						if (userArray.length() > 0) {
							DB.saveUserArray(ctx, userArray);
						}

						build_list();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void build_list() {

		final DB db = DB.getInstance(ctx);
		final LinearLayout parent = (LinearLayout)findViewById(R.id.mainContent);
		final int textImgWidth = LeafUI.convertDpToPx(ctx, 50);
		try {
			db.beginTransaction(false);
			// Groups with an empty requestedtojoin are filtered out in SQL; if no group remains,
			// the else branch shows the none-at-the-moment text.
			Cursor cursor = db.rawQuery("SELECT requestedtojoin, groupname, groupid FROM groups WHERE requestedtojoin <> ''");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					// This id list is joined straight into the IN clause below, so it is limited
					// to digits and commas. A group whose value yields no valid id is skipped.
					final String uids = toIdList(cursor.getString(cursor.getColumnIndex("requestedtojoin")));
					if (uids.length() == 0) {
						cursor.moveToNext();
						continue;
					}

					final int gid = cursor.getInt(cursor.getColumnIndex("groupid"));
					final String groupname = cursor.getString(cursor.getColumnIndex("groupname"));

					//get data from user table
					Cursor cursor2 = db.rawQuery("SELECT * FROM users WHERE userid IN ("+uids+")");
					if (cursor2.getCount() > 0) {
						cursor2.moveToFirst();
						while (!cursor2.isAfterLast()) {

							final View row = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_thumbnail_text_with_button, parent, false);
							final int uid = cursor2.getInt(cursor2.getColumnIndex("userid"));
							String name = cursor2.getString(cursor2.getColumnIndex("name"));
							final String contactName = cursor2.getString(cursor2.getColumnIndex("contact_name"));
							// A non-empty contact name takes the place of the user's own name.
							name = contactName.length()>0 ? contactName : name;

							TextView text = (TextView)row.findViewById(R.id.text);
							text.setText(String.format(getString(R.string.x_want_to_join_y), name, groupname));

							MyImageView img = (MyImageView)row.findViewById(R.id.img);
							img.setVisibility(View.VISIBLE);
							img.setupUrlPhoto_CacheOnly(ctx.getString(R.string.appspecific_cloud_api_url)+"/user/get-profile-photo.php?userid="+uid+"&thumbnail=1", R.drawable.no_profile_photo, "user-", textImgWidth, textImgWidth);
							img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UI.showUserOptionsPopup(ctx, uid, false);
								}
							});

							row.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// btn2 and btn1 make the same call for this user and group.
									// They differ only in the fifth argument (true here, false for
									// btn1) and in the last flag.
									API.modifyJoinGroupRequestAsync(ctx, uid, gid, groupname, true, new Runnable() {
										@Override
										public void run() {
											// remove from the list
											parent.removeView(row);

											if (parent.getChildCount() == 0) {
												__addNoneAtTheMomentTextView(parent);
											}
										}
									}, true, false);
								}
							});

							row.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									API.modifyJoinGroupRequestAsync(ctx, uid, gid, groupname, false, new Runnable() {
										@Override
										public void run() {
											// remove from the list
											parent.removeView(row);

											if (parent.getChildCount() == 0) {
												__addNoneAtTheMomentTextView(parent);
											}
										}
									}, true, true);
								}
							});

							row.setClickable(false);
							parent.addView(row);
							cursor2.moveToNext();
						}
					}
					cursor2.close();


					cursor.moveToNext();
				}
			} else {
				__addNoneAtTheMomentTextView(parent);
			}

			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Keeps only the comma-separated entries that parse as a long and rejoins them with commas.
	 * For example, " 12, abc,,7" gives "12,7", while null or text with no numbers gives "".
	 */
	private static String toIdList(String csv) {
		StringBuilder sb = new StringBuilder();
		if (csv == null) return "";
		for (String part : csv.split(",")) {
			String p = part.trim();
			if (p.length() == 0) continue;
			try {
				long id = Long.parseLong(p);
				if (sb.length() > 0) sb.append(',');
				sb.append(id);
			} catch (NumberFormatException e) {
				// not a user id, leave it out
			}
		}
		return sb.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
