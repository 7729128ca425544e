/*
 * Searches the cloud for users or groups by keyword and draws one row per result in resultLL.
 * setupPage loads three id lists from Settings (friends, received requests and sent requests),
 * finds the views and wires the tabs, the Enter key and the clear button. search posts the keyword
 * with the current tab's type. Its reply handler compares the tab captured at send time with
 * currentTab and drops the reply if they differ. User rows get a button whose state comes from the
 * three id lists, and tapping a group row opens the group's about dialog.
 */
package com.leaf.app.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Searches the cloud for users (to add as friends) or groups (to join) by the typed keyword. The
 * search runs on the Enter key; switching tabs repeats it for the other type.
 */
public class SearchActivity extends LeafActivity {
	private enum Tab { User, Group }
	private Tab currentTab = Tab.User;
	private EditText searchET;
	private LinearLayout resultLL;
	/**
	 * User ids are kept as strings and looked up with "" + uid; sentFriendRequests also gains ids
	 * added from this page, so later searches show them as pending.
	 */
	private ArrayList<String> friends, friendRequests, sentFriendRequests;
	/**
	 * Thumbnail width and height in pixels, computed once in setupPage before any row is drawn.
	 */
	private int dp50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.search);

		__delaySetupPage();
	}

	@Override
	public void setupPage() {
		dp50 = LeafUI.convertDpToPx(ctx, 50);

		friends = LeafUtility.splitStringToArrayList(Settings.friends);
		friendRequests = LeafUtility.splitStringToArrayList(Settings.friendrequests);
		sentFriendRequests = LeafUtility.splitStringToArrayList(Settings.sentfriendrequests);

		resultLL = (LinearLayout) findViewById(R.id.resultLL);
		searchET = (EditText) findViewById(R.id.searchET);

		__setText(R.id.usertab, R.string.users);
		__setText(R.id.grouptab, R.string.groups);
		findViewById(R.id.usertab).setOnClickListener(tabClickListener);
		findViewById(R.id.grouptab).setOnClickListener(tabClickListener);
		// selectTab uses searchET and resultLL, so it must run after both are looked up above.
		selectTab(Tab.User);

		searchET.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-up searches, so one press of Enter runs one search; returning false
				// still lets the field handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					search();
					UI.hideSoftKeyboard(ctx, searchET);
				}
				return false;
			}
		});

		findViewById(R.id.clearbtn).setVisibility(View.GONE);
		findViewById(R.id.clearbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchET.setText("");
				// Unlike editing the text, the clear button also empties the results.
				resultLL.removeAllViews();
			}
		});
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				findViewById(R.id.clearbtn).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}

	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than the group tab counts as the user tab.
			Tab tab = v.getId() == R.id.grouptab ? Tab.Group : Tab.User;
			// Clicking the tab already shown does nothing; otherwise the same keyword is searched
			// again for the new type.
			if (tab == currentTab) return;
			selectTab(tab);
			search();
		}
	};

	private void selectTab(Tab tab) {
		currentTab = tab;
		UI.setTabSelected(ctx, R.id.usertab, tab == Tab.User);
		UI.setTabSelected(ctx, R.id.grouptab, tab == Tab.Group);
		searchET.setHint(tab == Tab.User ? R.string.search_by_name_email_phone : R.string.search);
		// Results are emptied on every tab change, so rows of one type never sit under the other
		// tab.
		resultLL.removeAllViews();
	}

	/**
	 * POST search/search.php type=user|group&keyword= → "users"[]{userid,name,…} or
	 * "groups"[]{groupid,name,desc,membercount,photourl,iscp,ingroup,needapproval}.
	 */
	private void search() {
		String keyword = searchET.getText().toString().trim();
		// A blank or space-only keyword returns before anything is cleared, so the old results
		// stay on screen.
		if (keyword.length() == 0) return;

		resultLL.removeAllViews();
		__showLoadingIndicator(false);
		// Captured so that the handler can compare the tab a reply belongs to with the tab shown
		// when it arrives.
		final Tab tab = currentTab;
		String params = "type=" + (tab == Tab.User ? "user" : "group") + "&keyword=" + F.urlEncode(keyword);
		API.postAsync(ctx, "search/search.php", params, new APIResponseHandler() {
			@Override
			public void processResponse(APIResponse ar) {
				// If the page has finished, nothing is touched.
				if (finished) return;
				// The indicator is hidden before the tab check, so it also goes away when a reply
				// is dropped.
				__hideLoadingIndicator();
				// A reply for a tab that is no longer shown is dropped.
				if (tab != currentTab) return;

				if (ar.ok()) {
					try {
						// Cleared again because two searches for the same tab can both be in
						// flight; each reply then replaces the rows instead of adding to them.
						resultLL.removeAllViews();
						if (tab == Tab.User) {
							JSONArray users = ar.obj.getJSONArray("users");
							// The returned users are stored in the local database before their
							// rows are drawn.
							DB.saveUserArray(ctx, users);
							for (int i = 0; i < users.length(); i++) {
								JSONObject u = users.getJSONObject(i);
								addUserView(u.getString("name"), u.getInt("userid"));
							}
						} else {
							JSONArray groups = ar.obj.getJSONArray("groups");
							for (int i = 0; i < groups.length(); i++) {
								addGroupView(groups.getJSONObject(i));
							}
						}
						if (resultLL.getChildCount() == 0) {
							__addCenterTextView(resultLL, R.string.no_result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ar.popupError(ctx);
				}
			}
		});
	}

	/**
	 * Same row as FbFriendActivity: the button shows the friend state or offers to add.
	 */
	private void addUserView(String name, final int uid) {
		// The button group is hidden, and the single right-hand button shows the friend state.
		View v = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_thumbnail_text_with_button, resultLL, false);
		v.findViewById(R.id.buttonLL).setVisibility(View.GONE);
		final Button btn = (Button) v.findViewById(R.id.btnright);
		btn.setVisibility(View.VISIBLE);

		((TextView) v.findViewById(R.id.text)).setText(name);

		MyImageView img = (MyImageView) v.findViewById(R.id.img);
		img.setupUrlPhoto_CacheOnly(ctx.getString(R.string.appspecific_cloud_api_url) + "/user/get-profile-photo.php?userid=" + uid + "&thumbnail=1", R.drawable.no_profile_photo, "user-", dp50, dp50);

		// Checked in order: friend, then sent request, then received request, then add. For
		// example, an id in both the friend list and the sent list shows "friend".
		if (friends.contains("" + uid)) {
			btn.setText(R.string.friend);
			makeBtnWhite(btn);
		} else if (sentFriendRequests.contains("" + uid)) {
			btn.setText(R.string.pending);
			makeBtnWhite(btn);
		} else if (friendRequests.contains("" + uid)) {
			// Incoming requests are answered on AddFriendActivity.
			btn.setText(R.string.respond);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					F.openActivity(ctx, AddFriendActivity.class);
				}
			});
		} else {
			btn.setText("+ " + getString(R.string.add));
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only when the request succeeds is the id recorded and the button switched to
					// pending and disabled.
					API.addFriendAsync(ctx, uid, new Runnable() {
						@Override
						public void run() {
							sentFriendRequests.add("" + uid);
							btn.setText(R.string.pending);
							makeBtnWhite(btn);
						}
					}, true);
				}
			});
		}

		// Tapping the row opens the user options popup whatever state the button shows.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UI.showUserOptionsPopup(ctx, uid, true);
			}
		});
		resultLL.addView(v);
	}

	/**
	 * A tap opens the group's about dialog, which offers joining from the search result.
	 */
	private void addGroupView(final JSONObject g) throws JSONException {
		// groupid is required, so getInt throws and ends the whole list, while membercount and
		// photourl fall back to 0 and "".
		final int gid = g.getInt("groupid");
		View v = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_thumbnail_text_with_button, resultLL, false);
		v.findViewById(R.id.buttonLL).setVisibility(View.GONE);

		((TextView) v.findViewById(R.id.text)).setText(g.getString("name"));
		TextView tv = (TextView) v.findViewById(R.id.text2);
		tv.setVisibility(View.VISIBLE);
		tv.setText(String.format(getString(R.string.x_members), "" + g.optInt("membercount")));

		MyImageView img = (MyImageView) v.findViewById(R.id.img);
		String photourl = g.optString("photourl");
		// An empty photourl uses the default group image at the same size as the URL photo.
		if (photourl.length() > 0) {
			img.setupUrlPhoto_CacheOnly(photourl, R.drawable.no_group_photo_big, "grpt-", dp50, dp50);
		} else {
			img.setupResourcePhoto(R.drawable.no_group_photo_big, dp50, dp50);
		}

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The whole search result object is passed on with the id.
				UI.openAboutGroupDialog(ctx, gid, g);
			}
		});
		resultLL.addView(v);
	}

	private void makeBtnWhite(Button b) {
		// Used for friend and pending states; disabling the button stops a second request from the
		// same row.
		b.setBackgroundColor(0xffffffff);
		b.setTextColor(getResources().getColor(R.color.h444444));
		b.setShadowLayer(0, 1, 1, 0xffffffff);
		b.setEnabled(false);
	}
}
