/*
 * Shows the user's Facebook friends who are app users. It posts to the sync endpoint, saves the
 * returned users to the local database and adds one row per user. Each row's button reflects the
 * ids in Settings for friends, sent requests and received requests. Taps are sent through one
 * listener keyed by a tag prefix: "a" adds a friend, "u" opens the user popup, and "f" opens
 * AddFriendActivity to answer the request.
 */
package com.leaf.app.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.API.APIResponse;
import com.leaf.app.util.API.APIResponseHandler;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbFriendActivity extends LeafActivity {
	/**
	 * Snapshots of the Settings id strings taken in setupPage. Button labels are chosen against
	 * these and not refreshed afterwards.
	 */
	private ArrayList<String> friends, friendRequests, sentFriendRequests;
	private int dp50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_linearlayout);
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.find_my_friends, R.string.from_fb);

		// The lists are read and the request is sent in setupPage, not here.
		__delaySetupPage();
	}
	
	@Override
	public void setupPage() {
		dp50 = LeafUI.convertDpToPx(ctx, 50);

		friends = LeafUtility.splitStringToArrayList(Settings.friends);
		sentFriendRequests = LeafUtility.splitStringToArrayList(Settings.sentfriendrequests);
		friendRequests = LeafUtility.splitStringToArrayList(Settings.friendrequests);
		get_fbfriends();
	}

	private void get_fbfriends() {
		setWorking(true);

		API.postAsync(ctx, "user/sync-fb-friends.php", null, new APIResponseHandler() {
			@Override
			public void processResponse(APIResponse ar) {
				// Skips handling when the activity context is gone by the time the response
				// arrives.
				if (ctx == null) return;

				if (ar.ok()) {
					setWorking(false);

					try {
						JSONArray jarray = ar.obj.getJSONArray("users");
						LinearLayout mainContentLyt = (LinearLayout) findViewById(R.id.mainContent);

						if (jarray.length() > 0) {
							// The users are stored locally before the rows are built, so other
							// screens that query the users table can find them.
							DB.saveUserArray(ctx, jarray);

							for (int i = 0; i < jarray.length(); i++) {
								JSONObject juser = jarray.getJSONObject(i);
								addContactView(juser.getString("name"), juser.getInt("userid"), mainContentLyt);
							}
						} else {
							__addNoneAtTheMomentTextView(mainContentLyt);
						}
					} catch (JSONException e) {
						// A malformed entry stops the loop, but rows added before it stay, and no
						// error popup is shown.
						e.printStackTrace();
					}
				} else if (ar.statusCode(-2)) {
					setWorking(true);
				} else {
					setWorking(false);
					ar.popupError(ctx);
				}
			}
		});
	}

	/**
	 * Switches the page loading indicator on for true and off for false.
	 */
	private void setWorking(boolean working) {
		if (working) {
			__showLoadingIndicator(false);
		} else {
			__hideLoadingIndicator();
		}
	}

	private void addContactView(String name, final int uid, final ViewGroup parent) {
		View v = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_thumbnail_text_with_button, parent, false);
		v.findViewById(R.id.buttonLL).setVisibility(View.GONE);
		final Button btn = (Button) v.findViewById(R.id.btnright);
		btn.setVisibility(View.VISIBLE);
		
		TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(name);

		MyImageView img = (MyImageView) v.findViewById(R.id.img);
		img.setupUrlPhoto_CacheOnly(ctx.getString(R.string.appspecific_cloud_api_url) + "/user/get-profile-photo.php?userid=" + uid + "&thumbnail=1", R.drawable.no_profile_photo, "user-", dp50, dp50);

		// The priority is friend, then sent request, then received request, which differs from
		// AddFriendActivity's order. A user in both request lists therefore shows Pending here.
		if (friends.contains("" + uid)) {
			btn.setText(R.string.friend);
			makeBtnWhite(btn);
		} else if (sentFriendRequests.contains("" + uid)) {
			makeBtnWhite(btn);
			btn.setText(R.string.pending);
		} else if (friendRequests.contains("" + uid)) {
			// The "f" tag sends the tap to AddFriendActivity, where received requests can be
			// answered.
			btn.setTag("f" + uid);
			btn.setText(R.string.respond);
			btn.setOnClickListener(userClickListener);
		} else {
			btn.setTag("a" + uid);
			btn.setText("+ " + getString(R.string.add));
			btn.setOnClickListener(userClickListener);
		}

		v.setTag("u" + uid);
		v.setOnClickListener(userClickListener);
		parent.addView(v);
	}
	
	/**
	 * Like AddFriendActivity's makeBtnTransparent but with a white background; it also disables
	 * the button.
	 */
	private void makeBtnWhite(Button b) {
		b.setBackgroundColor(0xffffffff);
		b.setTextColor(getResources().getColor(R.color.h444444));
		b.setShadowLayer(0, 1, 1, 0xffffffff);
		b.setEnabled(false);
	}
	
	private OnClickListener userClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if(v.getTag() != null) {
				final String tag = v.getTag().toString();
				final int uid = LeafUtility.parseIntOrZero(tag.substring(1));
				
				if(uid==0) return;
				
				// A completed add turns the tapped button into a disabled Pending label; only
				// buttons carry "a" tags, so the cast holds.
				if(tag.charAt(0)=='a') {
					API.addFriendAsync(ctx, uid, new Runnable() {
						@Override
						public void run() {
							Button btn = (Button) v;
							btn.setText(R.string.pending);
							makeBtnWhite(btn);
						}
					}, true);
				} else if(tag.charAt(0)=='u') {
					UI.showUserOptionsPopup(ctx, uid, true);
				}
				else if(tag.charAt(0)=='f') {
					F.openActivity(ctx, AddFriendActivity.class);
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
