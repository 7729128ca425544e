/*
 * Builds the add-friend screen from locally stored data. It shows a tab row that opens the ID card
 * scanner, the Facebook friend list, search and contact invites, followed by three lists. Two of
 * the lists are the received and the sent friend requests, read from the local users table. The
 * third holds suggested users, taken from the suggestedfriends column of mysettings. Request rows
 * call the API and remove themselves when the call completes. Suggestion rows get a button state
 * from id lists read once in setupPage. setupPage has to run build_suggested before
 * start_sync_contact, because the loader that start_sync_contact hides is created in
 * build_suggested.
 */
package com.leaf.app.search;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.iwantto.LeafIDCardActivity;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.uiobject.LoadingRetryView;
import com.leaf.common.view.MyScrollView;

import java.util.ArrayList;

public class AddFriendActivity extends LeafActivity {
	/**
	 * Set to true only by start_sync_contact. build_suggested reads it, so it is still false
	 * during the first build.
	 */
	private boolean syncedContact = false;
	private LinearLayout requestLL, sentrequestLL, suggestedLL;
	private TextView suggested_title_tv;
	/**
	 * Snapshots of the comma-separated id strings in Settings, taken in setupPage. Ids are
	 * compared as strings, and later adds or cancels do not update these lists.
	 */
	private ArrayList<String> friends, friendRequests, sentFriendRequests;
	private LoadingRetryView loadingRetryView;
	private int dp50;
	private boolean askedPermission = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any pending new-friend-request notification, since this screen lists those
		// requests.
		NotifyManager.cancel(ctx, "newfriendrequest");
		setContentView(R.layout.layout_addfriend);
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.add_friend);

		suggestedLL = (LinearLayout) findViewById(R.id.suggestedLL);
		suggested_title_tv = (TextView) findViewById(R.id.suggested_title_tv);
		requestLL = (LinearLayout) findViewById(R.id.requestLL);
		sentrequestLL = (LinearLayout) findViewById(R.id.sentrequestLL);

		// Every section starts hidden and is shown only by the builders in setupPage, when it has
		// content.
		suggestedLL.setVisibility(View.GONE);
		suggested_title_tv.setVisibility(View.GONE);
		requestLL.setVisibility(View.GONE);
		sentrequestLL.setVisibility(View.GONE);

		LeafUI.setImageViewColorFilter((ImageView) findViewById(R.id.inviteimg), Color.parseColor("#999999"));

		// The lists and tabs are built in setupPage, not here.
		__delaySetupPage();
	}

	@Override
	public void setupPage() {
		// Stored in a field for getContactView's thumbnails. build_requestlist computes its own
		// local copy.
		dp50 = LeafUI.convertDpToPx(ctx, 50);

		friends = LeafUtility.splitStringToArrayList(Settings.friends);
		friendRequests = LeafUtility.splitStringToArrayList(Settings.friendrequests);
		sentFriendRequests = LeafUtility.splitStringToArrayList(Settings.sentfriendrequests);

		// Four tabs: leafid, search, fb and invite. As in SettingsActivity, an optional tab shows
		// unless its setting is "0". The weight sum is reduced for each hidden tab so the visible
		// ones fill the row; with the three optional tabs off it is 1.
		int numTab = 4;
		findViewById(R.id.leafidtab).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ctx, LeafIDCardActivity.class);
				i.putExtra("defaulttab", "scanner");
				// REORDER_TO_FRONT brings an existing LeafIDCardActivity instance forward instead
				// of stacking a new one, and the extra opens it on its scanner tab.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
		});

		if (DB.getSettings(ctx, "add_friend_show_facebook_tab").equals("0")) {
			__hide(R.id.fbtab);
			numTab -= 1;
		}

		findViewById(R.id.fbtab).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				F.openActivity(ctx, FbFriendActivity.class);
			}
		});

		if (DB.getSettings(ctx, "add_friend_show_search_tab").equals("0")) {
			__hide(R.id.searchtab);
			numTab -= 1;
		}

		findViewById(R.id.searchtab).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				F.openSearchActivity(ctx);
			}
		});

		findViewById(R.id.invitetab).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				F.openActivity(ctx, InviteContactActivity.class);
			}
		});

		if (DB.getSettings(ctx, "add_friend_show_invite_tab").equals("0")) {
			__hide(R.id.invitetab);
			numTab -= 1;
		}

		((LinearLayout) findViewById(R.id.tabs)).setWeightSum(numTab);

		((MyScrollView) findViewById(R.id.contentSV)).setHideNonVisibleImages(true);

		// Order matters here: build_suggested creates loadingRetryView, which start_sync_contact
		// then hides; calling them the other way round would dereference null.
		build_requestlist();

		build_suggested();
		start_sync_contact();
	}

	private void build_requestlist() {
		// Both request lists are read inside one transaction. setTransactionSuccessful is reached
		// only if neither query nor row build throws, and endTransaction in finally always runs.
		DB db = DB.getInstance(ctx);
		int dp50 = LeafUI.convertDpToPx(ctx, 50);
		try {
			db.beginTransaction(false);

			__setText(R.id.friendrequest_title_tv, getString(R.string.friend_request));
			// An empty id string hides the section without running a query, since "IN ()" would be
			// invalid SQL.
			if (Settings.friendrequests.length() > 0) {
				requestLL.setVisibility(View.VISIBLE);

				// Rows with an empty request_date are ordered by the constant 99999 instead of
				// their date. All other rows order by request_date, descending.
				Cursor c = db.rawQuery("SELECT * FROM users WHERE userid IN (" + Settings.friendrequests + ") ORDER BY CASE WHEN length(request_date) = 0 THEN 99999 ELSE request_date END DESC");

				// The ids may have no matching local user rows. A count of 0 then hides the
				// section even though the id string was non-empty.
				if (c.getCount() > 0) {
					// The title carries the row count, for example "Friend request (3)" when the
					// cursor has three rows.
					__setText(R.id.friendrequest_title_tv, getString(R.string.friend_request) + " (" + c.getCount() + ")");

					c.moveToFirst();

					while (!c.isAfterLast()) {
						final View row = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_thumbnail_text_with_button, requestLL, false);
						final DbUser u = new DbUser(c);
						final int uid = u.userid;

						TextView tv = (TextView) row.findViewById(R.id.text);
						tv.setText(u.name);

						// The secondary line is shown only when the user has a request date to
						// format.
						if (u.request_date.length() > 0) {
							tv = (TextView) row.findViewById(R.id.text2);
							tv.setText(F.convertToSmartDateTime(ctx, u.request_date, true, false));
							tv.setVisibility(View.VISIBLE);
						}

						MyImageView img = (MyImageView) row.findViewById(R.id.img);
						img.setVisibility(View.VISIBLE);
						img.setupUrlPhoto_CacheOnly(ctx.getString(R.string.appspecific_cloud_api_url) + "/user/get-profile-photo.php?userid=" + u.userid + "&thumbnail=1", R.drawable.no_profile_photo, "user-", dp50, dp50);
						
						img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {								
								// Tapping the thumbnail opens the user popup limited to the
								// Profile feature.
								UI.showUserOptionsPopup(ctx, uid, 0, new UI.UserOptions.Feature[]{UI.UserOptions.Feature.Profile}, true, true);
							}
						});
						
						row.findViewById(R.id.borderbtm).setVisibility(View.VISIBLE);

						// btn2 passes true and btn1 passes false to modifyFriendRequestAsync. Both
						// remove this row in the completion callback and put back the
						// none-at-the-moment text once the container has no children.
						row.findViewById(R.id.btn2).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								API.modifyFriendRequestAsync(ctx, uid, true, new Runnable() {
									@Override
									public void run() {
										requestLL.removeView(row);

										if (requestLL.getChildCount() == 0) {
											__addNoneAtTheMomentTextView(requestLL);
										}
									}
								}, true, false);
							}
						});

						row.findViewById(R.id.btn1).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								API.modifyFriendRequestAsync(ctx, uid, false, new Runnable() {
									@Override
									public void run() {
										requestLL.removeView(row);

										if (requestLL.getChildCount() == 0) {
											__addNoneAtTheMomentTextView(requestLL);
										}
									}
								}, true, true);
							}
						});

						// The row itself takes no taps, so only the thumbnail and the buttons
						// respond.
						row.setClickable(false);
						requestLL.addView(row);
						c.moveToNext();
					}
				} else {
					requestLL.setVisibility(View.GONE);
				}

				c.close();
			} else {
				requestLL.setVisibility(View.GONE);
			}

			__setText(R.id.sentfriendrequest_title_tv, getString(R.string.sent_friend_request));
			if (Settings.sentfriendrequests.length() > 0) {
				sentrequestLL.setVisibility(View.VISIBLE);

				// Unlike the received list, sent requests have no ORDER BY, so their order is
				// whatever the database returns.
				Cursor c = db.rawQuery("SELECT * FROM users WHERE userid IN (" + Settings.sentfriendrequests + ")");

				if (c.getCount() > 0) {
					__setText(R.id.sentfriendrequest_title_tv, getString(R.string.sent_friend_request) + " (" + c.getCount() + ")");

					c.moveToFirst();

					while (!c.isAfterLast()) {
						final View row = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_thumbnail_text_with_button, sentrequestLL, false);
						final DbUser u = new DbUser(c);
						final int uid = u.userid;

						TextView tv = (TextView) row.findViewById(R.id.text);
						tv.setText(u.name);

						MyImageView img = (MyImageView) row.findViewById(R.id.img);
						img.setVisibility(View.VISIBLE);
						img.setupUrlPhoto_CacheOnly(ctx.getString(R.string.appspecific_cloud_api_url) + "/user/get-profile-photo.php?userid=" + uid + "&thumbnail=1", R.drawable.no_profile_photo, "user-", dp50, dp50);

						img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {								
								UI.showUserOptionsPopup(ctx, uid, 0, new UI.UserOptions.Feature[]{UI.UserOptions.Feature.Profile}, true, true);
							}
						});
						
						row.findViewById(R.id.borderbtm).setVisibility(View.VISIBLE);

						// Sent requests need one action, so btn1 is hidden and btn2 is relabelled
						// as cancel.
						row.findViewById(R.id.btn1).setVisibility(View.GONE);

						Button btn2 = (Button) row.findViewById(R.id.btn2);
						btn2.setText(R.string.cancel);
						btn2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								API.cancelSentFriendRequestAsync(ctx, uid, new Runnable() {
									@Override
									public void run() {
										sentrequestLL.removeView(row);

										if (sentrequestLL.getChildCount() == 0) {
											__addNoneAtTheMomentTextView(sentrequestLL);
										}
									}
								}, true, true);
							}
						});

						row.setClickable(false);
						sentrequestLL.addView(row);
						c.moveToNext();
					}
				} else {
					sentrequestLL.setVisibility(View.GONE);
				}

				c.close();
			} else {
				sentrequestLL.setVisibility(View.GONE);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Hides the loader that build_suggested inserted at the top of suggestedLL and marks contacts
	 * as synced for later build_suggested calls.
	 */
	private void start_sync_contact() {
		loadingRetryView.hide();

		syncedContact = true;
	}

	private void build_suggested() {
		suggestedLL.setVisibility(View.VISIBLE);
		suggested_title_tv.setVisibility(View.GONE);

		// The loader is created once and inserted at index 0; later calls reuse it, which is why
		// the existing isPrepend comment counts it as the only child on a first fill.
		if (loadingRetryView == null) {
			loadingRetryView = new LoadingRetryView(ctx, suggestedLL);
			suggestedLL.addView(loadingRetryView.toView(), 0);
		}

		if (syncedContact && F.hasContactPermission(ctx)) {
			long lastsynccontact = Settings.lastsynccontact;
		}

		String suggestedfriends = DB.getInstance(ctx).queryDBFor1Item("SELECT suggestedfriends FROM mysettings WHERE rowid = 1");
		ArrayList<String> queryList = LeafUtility.splitStringToArrayList(suggestedfriends);

		// With no stored suggestions nothing is added here, and the loader stays until
		// start_sync_contact hides it.
		if (queryList.size() != 0) {
			loadingRetryView.hide();
			// Removes any placeholder text left from an earlier empty state before rows are added.
			__removeNoneAtTheMomentTextView(suggestedLL);

			// True when the loader is the only child, which is the first fill. Then rows are
			// appended in cursor order. Otherwise the batch is inserted from index 0, so it ends
			// up above existing rows in cursor order.
			boolean isPrepend = suggestedLL.getChildCount() == 1;
			int insertIndex = 0;

			DB db = DB.getInstance(ctx);

			try {
				db.beginTransaction(false);

				// keep the order of the stored suggestion list
				String orderSql = "ORDER BY CASE userid";
				// Each id maps to its position in the list. For "7,3,9" the keys are
				// 0, 1 and 2, and the ascending ORDER BY returns 7, 3, 9.
				for (int i = 0; i < queryList.size(); i++) {
					orderSql += " WHEN " + queryList.get(i) + " THEN " + i;
				}
				orderSql += " END ";

				// Ids that have no row in users are filtered out by the IN clause, so the count in
				// the title can be lower than queryList.size().
				Cursor c = db.rawQuery("SELECT * FROM users WHERE userid IN (" + suggestedfriends + ") " + orderSql);

				if (c.getCount() > 0) {
					__show(R.id.suggested_title_tv);
					__setText(R.id.suggested_title_tv, getString(R.string.from_contacts) + " (" + c.getCount() + ")");

					c.moveToFirst();

					while (!c.isAfterLast()) {
						final DbUser u = new DbUser(c);
						// Passing true makes getContactView return null for users already shown,
						// so repeated builds do not duplicate rows.
						final View v = getContactView(u, suggestedLL, true);

						if (v != null) {
							if (!isPrepend) {
								suggestedLL.addView(v, insertIndex++);
							} else {
								suggestedLL.addView(v);
							}
						}

						c.moveToNext();
					}
				}

				c.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns null only when the duplicate check is requested and parent already holds a view
	 * tagged "u" plus the id. Otherwise it inflates a row that uses the single right button
	 * (buttonLL is hidden) and shows name and originalname. The button state is chosen by
	 * priority: friend, then received request, then sent request, then an Add button. For user 42
	 * the row is tagged "u42" and an Add button "a42"; userClickListener reads those prefixes.
	 */
	private View getContactView(final DbUser ctu, final ViewGroup parent, final boolean __findForDulicateAlready) {
		if (parent.findViewWithTag("u" + ctu.userid) != null && __findForDulicateAlready) {
			return null;
		}

		View v = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_thumbnail_text_with_button, parent, false);
		v.findViewById(R.id.buttonLL).setVisibility(View.GONE);
		final Button btn = (Button) v.findViewById(R.id.btnright);
		btn.setVisibility(View.VISIBLE);

		TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(ctu.name);

		tv = (TextView) v.findViewById(R.id.text2);
		tv.setVisibility(View.VISIBLE);
		tv.setText(ctu.originalname);

		MyImageView img = (MyImageView) v.findViewById(R.id.img);
		img.setupUrlPhoto_CacheOnly(ctx.getString(R.string.appspecific_cloud_api_url) + "/user/get-profile-photo.php?userid=" + ctu.userid + "&thumbnail=1", R.drawable.no_profile_photo, "user-", dp50, dp50);

		boolean isFriend = friends.contains("" + ctu.userid);
		boolean isRequested = friendRequests.contains("" + ctu.userid);
		boolean isSent = sentFriendRequests.contains("" + ctu.userid);

		if (isFriend) {
			btn.setText(getString(R.string.friend));
			btn.setClickable(false);
			// makeBtnTransparent sets a grey text color, so the green friend color must be applied
			// after it to take effect.
			makeBtnTransparent(btn);
			btn.setTextColor(getResources().getColor(R.color.darkergreen));
		} else if (isRequested) {
			btn.setText(getString(R.string.actions));
			btn.setClickable(false);
			makeBtnTransparent(btn);
		} else if (isSent) {
			btn.setText(getString(R.string.pending));
			btn.setClickable(false);
			makeBtnTransparent(btn);
		} else {
			// Only the Add state gets a tag and listener; the other states are disabled by
			// makeBtnTransparent and carry no tag.
			btn.setTag("a" + ctu.userid);
			btn.setText("+ " + getString(R.string.add));
			btn.setOnClickListener(userClickListener);
		}

		v.setTag("u" + ctu.userid);
		v.setOnClickListener(userClickListener);
		return v;
	}

	private OnClickListener userClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (v.getTag() != null) {
				final String tag = v.getTag().toString();
				// The tag's first character picks the action and the rest is the user id. For
				// "a42" uid is 42 and a friend request is sent; for "u42" the user popup opens. A
				// non-numeric rest parses to 0 and the tap is ignored.
				final int uid = LeafUtility.parseIntOrZero(tag.substring(1));

				if (uid == 0) return;

				if (tag.charAt(0) == 'a') {
					API.addFriendAsync(ctx, uid, new Runnable() {
						@Override
						public void run() {
							// Only "a" tags are set on buttons, so the cast holds; on completion
							// the button turns into a disabled Pending label.
							Button btn = (Button) v;
							btn.setText(R.string.pending);
							makeBtnTransparent(btn);
						}
					}, true);
				} else if (tag.charAt(0) == 'u') {
					UI.showUserOptionsPopup(ctx, uid, true);
				}
			}
		}
	};

	/**
	 * Clears the background, greys the text and disables the button so the status reads as a label
	 * rather than an action.
	 */
	private void makeBtnTransparent(Button b) {
		b.setBackgroundColor(0);
		b.setTextColor(getResources().getColor(R.color.h444444));
		b.setShadowLayer(0, 1, 1, 0xffffffff);
		b.setEnabled(false);
	}

	/**
	 * These overrides only delegate to LeafActivity. Nothing is rebuilt on resume, so rows keep
	 * the state from setupPage.
	 */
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
