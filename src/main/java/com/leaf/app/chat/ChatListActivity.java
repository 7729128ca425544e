/*
 * Hosts the chat screen: a conversation list read from the local database, a contacts tab listing
 * system groups and friends, a type-ahead user search, and paged member lists for a chosen group.
 * onCreate sets up the window chrome and ends with __delaySetupPage; setupPage then builds the
 * adapter, the side menu and the tab listeners, and selects the starting tab by simulating a
 * click. Tab clicks in onClick set currtab, restyle the bar through refreshTabUI, and load each
 * tab lazily: the chat list once locally and then from the server, and the contacts tab once with
 * later friend-only reloads. The field showGroupIdOnLoad, read from the launching or new intent,
 * steers what opens: -99 means no request, -1 means scroll to friends, and a positive value means
 * open that group's members. The static instance lets other code reach the live screen while it is
 * running.
 */
package com.leaf.app.chat;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.leaf.app.adapter.ConversationArrayAdapter;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbConversation;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.obj.SystemAccount;
import com.leaf.app.search.AddFriendActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.util.UI.FriendSelected;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyListView;
import com.leaf.common.view.MyScrollView;
import com.leaf.common.view.MyScrollView.ScrollChangeListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Handles clicks for the tab buttons, the search clear button and every member row through the
 * single onClick method below.
 */
public class ChatListActivity extends LeafActivity implements OnClickListener {
	/**
	 * Set in onCreate and cleared in onPause only when the activity is finishing, so it can still
	 * point at a paused but unfinished screen.
	 */
	public static ChatListActivity instance;

	public MyListView chatListView;
	private MyScrollView SVGroupMember;
	private MyScrollView SVSearch;
	private MyScrollView SVContact;
	private ViewFlipper viewflipper;

	/**
	 * Boolean extra; when true the contacts tab is selected on load and on each new intent.
	 */
	public final static String INTENT_SHOW_ALL_GROUPS_BOOLEAN = "showallgroup";
	/**
	 * Int extra read into showGroupIdOnLoad, with -99 as the "absent" default; -1 asks for the
	 * friends section and a positive value is a group id to open.
	 */
	public final static String INTENT_SHOW_GROUP_MEMBERS_INT = "showgroupmember";

	/**
	 * Backing list handed to the adapter; refreshList replaces its contents in place with clear
	 * and addAll so the adapter keeps the same reference.
	 */
	private ArrayList<DbConversation> conversationsArray;
	/**
	 * Change-detection keys, one per conversation row in conversationsArray order, compared
	 * against a freshly built set in refreshList.
	 */
	private ArrayList<String> conversationsKeyCompareArray;

	/**
	 * Filled lazily by the getter on first use and reused afterwards; nothing shown here resets
	 * them.
	 */
	private LinkedHashMap<String, SystemAccount> _allguarduids;
	private LinkedHashMap<String, SystemAccount> _allmanagementofficeuids;

	private ConversationArrayAdapter itemArrayAdapter;

	/**
	 * Group whose members are on screen, or 0 for none; it narrows the search query, is passed to
	 * the user options popup and is used by the invite request.
	 */
	private int currgid;

	/**
	 * Pixel sizes from onCreate: dp55 is passed as the row size for member rows and dp40 is the
	 * size of the tab icons.
	 */
	private int dp55;
	private int dp40;
	/**
	 * Group ids sorted by group type while the contacts tab lists system groups; loadGroupMembers
	 * checks them to decide which header rows to add.
	 */
	private ArrayList<Integer> tamanGroupIDs = new ArrayList<Integer>();
	private ArrayList<Integer> countryGroupIDs = new ArrayList<Integer>();
	private ArrayList<Integer> publicAllowMemberInviteGroupIDs = new ArrayList<Integer>();
	/**
	 * Page size for both search results and group member paging, used in every LIMIT offset, count
	 * clause.
	 */
	private int itemsPerPage = 0;
	/**
	 * Kept so the two items can be added back after refreshList removes them for an empty chat
	 * list; chatMenuItemsRemoved records which state the menu is in.
	 */
	private RightSideMenuItem markAllReadItem;
	private RightSideMenuItem deleteAllChatsItem;
	private boolean chatMenuItemsRemoved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		// Converted once here so every row and icon built later uses the same pixel values.
		dp40 = LeafUI.convertDpToPx(ctx, 40);
		dp55 = LeafUI.convertDpToPx(ctx, 56);

		this.setContentView(R.layout.layout_chatlist);
		this.__setSideMenuAndBackBtn(false, true);
		this.__setupWindowTitle(R.string.chat);
		this.__setupTopImageButton(1, R.drawable.extra_button, new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightmenu.toggle();
			}
		});

		// The three tab icons stay invisible until refreshTabUI makes them visible after an image
		// has been set up in setupPage.
		MyImageView C_iv = (MyImageView) findViewById(R.id.chatimg);
		C_iv.setVisibility(View.INVISIBLE);

		MyImageView SearchS = (MyImageView) findViewById(R.id.contactimg);
		SearchS.setVisibility(View.INVISIBLE);

		MyImageView AddS = (MyImageView) findViewById(R.id.searchimg);
		AddS.setVisibility(View.INVISIBLE);

		// Further view setup happens in setupPage rather than here.
		this.__delaySetupPage();
	}

	/**
	 * Declaration order must match the ViewFlipper child order, because refreshTabUI shows the
	 * child at currtab.ordinal().
	 */
	private enum Tab {
		Chat, Contact, Search,
	}

	/**
	 * Null until the first tab click, which lets the initial performClick on the chat tab pass the
	 * "already selected" check in onClick.
	 */
	private Tab currtab;

	/**
	 * Shows the flipper page for currtab, then either hides the whole tab bar (when the app
	 * resource string is "0") or shows it with the selected tab's icon, border and background
	 * highlighted.
	 */
	private void refreshTabUI() {
		viewflipper.setDisplayedChild(currtab.ordinal());
		if (getString(R.string.appspecific_show_chatlist_tab).equals("0")) {
			findViewById(R.id.bottomTabRL).setVisibility(View.GONE);
			((FrameLayout.LayoutParams)findViewById(R.id.viewFlipper).getLayoutParams()).bottomMargin = 0;
		} else {
			findViewById(R.id.bottomTabRL).setVisibility(View.VISIBLE);
			int normalbg = getResources().getColor(R.color.tabbarItemNormalBgColor);
			int selectedbg = getResources().getColor(R.color.tabbarItemSelectedBgColor);
			int normaltext = getResources().getColor(R.color.tabbarItemNormalTextColor);
			int selectedtext = getResources().getColor(R.color.tabbarItemSelectedTextColor);

			MyImageView C_iv = (MyImageView) findViewById(R.id.chatimg);
			MyImageView S_iv = (MyImageView) findViewById(R.id.contactimg);
			MyImageView H_iv = (MyImageView) findViewById(R.id.searchimg);

			View ChatBtn = (RelativeLayout) findViewById(R.id.chattab);
			Object temp = null;

			// A tab's background is tinted only when its view carries a tag; otherwise the *_bg
			// variable stays null and tinting is skipped.
			View ChatBtn_bg = ChatBtn.getTag() != null ? ChatBtn : null;

			View ContactBtn = (RelativeLayout) findViewById(R.id.contacttab);
			temp = null;
			temp = ContactBtn.getTag();
			View ContactBtn_bg = temp != null ? ContactBtn : null;

			View SearchBtn = (RelativeLayout) findViewById(R.id.searchtab);
			temp = null;
			temp = SearchBtn.getTag();
			View SearchBtn_bg = temp != null ? SearchBtn : null;

			C_iv.setVisibility(View.VISIBLE);
			S_iv.setVisibility(View.VISIBLE);
			H_iv.setVisibility(View.VISIBLE);

			// Counts the visible tabs to set the row's weight sum, so the remaining tabs share the
			// width evenly; with both optional tabs turned off the count is 1 and the tab row is
			// hidden.
			int totaltabs = 3;
			String temps = DB.getSettings(ctx, "chatlist_show_member_tab");
			if (temps.equals("1")) {
				this.__show(R.id.contacttab);
			}
			else {
				this.__hide(R.id.contacttab);
				totaltabs--;
			}
			temps = DB.getSettings(ctx, "chatlist_show_search_tab");
			if (temps.equals("1")) {
				this.__show(R.id.searchtab);
			}
			else {
				this.__hide(R.id.searchtab);
				totaltabs--;
			}
			((LinearLayout) findViewById(R.id.tabsLL)).setWeightSum(totaltabs);
			if (totaltabs == 1) {
				this.__hide(R.id.tabsLL);
			}

			// border
			View bdr1 = findViewById(R.id.chatbdr);
			View bdr2 = findViewById(R.id.contactbdr);
			View bdr3 = findViewById(R.id.searchbdr);
			// Every border starts hidden and only the one under the current tab is shown again
			// below.
			bdr1.setVisibility(View.INVISIBLE);
			bdr2.setVisibility(View.INVISIBLE);
			bdr3.setVisibility(View.INVISIBLE);

			// Each tab gets the selected or normal text colour on its icon, and filterColor is
			// kept in step with the applied filter.
			if (currtab != Tab.Chat) {
				LeafUI.setImageViewColorFilter(C_iv, normaltext);
				C_iv.filterColor = normaltext;
				if (ChatBtn_bg != null)
					ChatBtn_bg.getBackground().setColorFilter(normalbg, PorterDuff.Mode.SRC_ATOP);
			}
			else {
				LeafUI.setImageViewColorFilter(C_iv, selectedtext);
				C_iv.filterColor = selectedtext;

				bdr1.setVisibility(View.VISIBLE);
				if (ChatBtn_bg != null)
					ChatBtn_bg.getBackground().setColorFilter(selectedbg, PorterDuff.Mode.SRC_ATOP);
			}

			if (currtab != Tab.Contact) {
				LeafUI.setImageViewColorFilter(S_iv, normaltext);
				S_iv.filterColor = normaltext;
				if (ContactBtn_bg != null)
					ContactBtn_bg.getBackground().setColorFilter(normalbg, PorterDuff.Mode.SRC_ATOP);
			}
			else {
				LeafUI.setImageViewColorFilter(S_iv, selectedtext);
				S_iv.filterColor = selectedtext;

				bdr2.setVisibility(View.VISIBLE);
				if (ContactBtn_bg != null)
					ContactBtn_bg.getBackground().setColorFilter(selectedbg, PorterDuff.Mode.SRC_ATOP);
			}

			if (currtab != Tab.Search) {
				LeafUI.setImageViewColorFilter(H_iv, normaltext);
				H_iv.filterColor = normaltext;
				if (SearchBtn_bg != null)
					SearchBtn_bg.getBackground().setColorFilter(normalbg, PorterDuff.Mode.SRC_ATOP);
			}
			else {
				LeafUI.setImageViewColorFilter(H_iv, selectedtext);
				H_iv.filterColor = selectedtext;

				bdr3.setVisibility(View.VISIBLE);
				if (SearchBtn_bg != null)
					SearchBtn_bg.getBackground().setColorFilter(selectedbg, PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	/**
	 * Loads guard-house accounts on the first call only; needtransaction matters only then, and
	 * later calls return the cached map whatever is passed.
	 */
	public LinkedHashMap<String, SystemAccount> getAllguarduids(boolean needtransaction) {
		if (_allguarduids == null) {
			_allguarduids = DB.getGuardHouseUserIds(ctx, 0, needtransaction);
		}
		return _allguarduids;
	}

	/**
	 * Same lazy caching as getAllguarduids, for management office accounts.
	 */
	public LinkedHashMap<String, SystemAccount> getAllmanagementofficeuids(boolean needtransaction) {
		if (_allmanagementofficeuids == null) {
			_allmanagementofficeuids = DB.getManagementUserIds(ctx, 0, needtransaction);
		}
		return _allmanagementofficeuids;
	}

	@Override
	protected void setupPage() {
		// Computed before any search or member query runs, since both use it for paging.
		itemsPerPage = UI.getItemsPerPage(ctx, 45);

		conversationsArray = new ArrayList<DbConversation>();
		conversationsKeyCompareArray = new ArrayList<String>();
		// The adapter receives conversationsArray itself, so later in-place edits plus
		// notifyDataSetChanged are enough to redraw.
		itemArrayAdapter = new ConversationArrayAdapter(ctx, R.layout.infl_text_thumbnail_view, conversationsArray);
		itemArrayAdapter.setChatListActivity(this);
		chatListView = (MyListView) findViewById(R.id.chatListView);
		chatListView.setAdapter(itemArrayAdapter);

		SVSearch = (MyScrollView) findViewById(R.id.SV_Search);
		// Each scroll view hides images that are off screen.
		SVSearch.setHideNonVisibleImages(true);
		SVGroupMember = (MyScrollView) findViewById(R.id.SV_GroupMember);
		SVGroupMember.setHideNonVisibleImages(true);
		SVContact = (MyScrollView) findViewById(R.id.SV_Contact);
		SVContact.setHideNonVisibleImages(true);

		MyImageView C_iv = (MyImageView) findViewById(R.id.chatimg);
		C_iv.setupResourcePhoto(R.drawable.icon_chat, dp40, dp40, false);
		MyImageView S_iv = (MyImageView) findViewById(R.id.contactimg);
		S_iv.setupResourcePhoto(R.drawable.icon_friend, dp40, dp40, false);
		MyImageView H_iv = (MyImageView) findViewById(R.id.searchimg);
		H_iv.setupResourcePhoto(R.drawable.icon_search_gray, dp40, dp40, false);

		// prepare right side menu
		rightmenu = new RightSideMenu(1, this);
		// Starting a new chat means picking a user, so this item switches to the contacts tab with
		// a prompt rather than opening a chat screen.
		rightmenu.addItem(new RightSideMenuItem(getString(R.string.newchat), R.drawable.icon_add_fat, new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightmenu.hide();
				LeafUtility.toast(ctx, R.string.select_user);
				findViewById(R.id.contacttab).performClick();
			}
		}));

		// The home-screen shortcut item is offered only when the app is not running in SDK mode.
		if (! LeafAppSDKManager.getIsSdkMode()) {
			rightmenu.addItem(new RightSideMenuItem(getString(R.string.create_shortcut), R.drawable.icon_shortcut, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent appIntent = new Intent(ctx, ChatListActivity.class);
					// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of this activity
					// forward instead of stacking a new one when the shortcut is used.
					appIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					LeafUtility.createShortcut(ctx, appIntent, getString(R.string.free_call), R.drawable.icon_phone_green);

					rightmenu.hide();
				}
			}));
		}

		// One UPDATE marks every unread chat as read; refreshList then sees new unread counts in
		// its keys and redraws.
		rightmenu.addItem(markAllReadItem = new RightSideMenuItem(getString(R.string.mark_all_as_read), R.drawable.icon_tick, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mark all chats as read
				DB.getInstance(ctx).executeWithTransaction("UPDATE chats SET read = 1 WHERE read = 0");
				refreshList();
				rightmenu.hide();
			}
		}));

		rightmenu.addItem(deleteAllChatsItem = new RightSideMenuItem(getString(R.string.delete_all_chats), R.drawable.x_thin, new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightmenu.hide();
				// The list is refreshed only in the API callback, after the server-side delete has
				// finished.
				API.deleteAllConversations(ctx, new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
			}
		}));

		// Applies the added items to the menu.
		rightmenu.updateMenu();

		viewflipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		findViewById(R.id.chattab).setOnClickListener(this);
		findViewById(R.id.contacttab).setOnClickListener(this);
		findViewById(R.id.searchtab).setOnClickListener(this);
		// A group request takes priority over the show-all-groups flag; both open the contacts
		// tab, and load_contacts_tab later opens the group or scrolls to friends.
		showGroupIdOnLoad = getIntent().getIntExtra(INTENT_SHOW_GROUP_MEMBERS_INT, -99);
		if (showGroupIdOnLoad != -99) {
			findViewById(R.id.contacttab).performClick();
		}
		else {
			if (getIntent().getBooleanExtra(INTENT_SHOW_ALL_GROUPS_BOOLEAN, false)) {
				findViewById(R.id.contacttab).performClick();
			}
			else {
				// Default start: because currtab is still null, this click runs the chat branch
				// and triggers the first chat load.
				findViewById(R.id.chattab).performClick();
			}
		}

		findViewById(R.id.clearbtn).setOnClickListener(this);

		((EditText) findViewById(R.id.searchET)).addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				// The keyword is lowercased to match the LOWER() columns in the query, and an
				// unchanged keyword is ignored so the same search is not run twice.
				String text = arg0.toString().toLowerCase();
				if (_lastkeyword != null && _lastkeyword.equals(text))
					return;

				_lastkeyword = text;

				// Emptying the box hides the results and the clear button without starting a
				// query.
				if (text.length() == 0) {
					findViewById(R.id.clearbtn).setVisibility(View.GONE);
					SVSearch.setVisibility(View.GONE);
				}
				else {
					findViewById(R.id.clearbtn).setVisibility(View.VISIBLE);
					SVSearch.setVisibility(View.VISIBLE);
					// Page 1 of a new search; on API 11 and above the task runs on the thread pool
					// so overlapping searches are not queued one behind another.
					SearchTask task = new SearchTask(text, 1);
					if (F.api11above()) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else {
						task.execute();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Guards loadAndRefreshChatOnce so switching back to the chat tab does not reload it; later
	 * updates come from onResume and onNotified.
	 */
	private boolean refreshedChat = false;

	/**
	 * Shows cached conversations at once, then after a one-second delay fetches from the server
	 * with the title spinner on and refreshes the list again when the fetch finishes.
	 */
	private void loadAndRefreshChatOnce() {
		if (refreshedChat) {
			return;
		}

		refreshedChat = true;

		// refresh from local first
		this.refreshList();

		// refresh from server
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				__showWindowTitleLoading(true);
				API.refreshChatAsync(ctx, new Runnable() {
					@Override
					public void run() {
						__showWindowTitleLoading(false);
						refreshList();
					}
				});
			}
		}, 1000);
	}

	/**
	 * Last keyword handled by the text watcher, used only to skip repeated identical text.
	 */
	private String _lastkeyword;
	/**
	 * Set on the first contacts-tab load; afterwards load_contacts_tab only reloads friends, and
	 * onNewIntent opens groups itself.
	 */
	boolean loadedcontact = false;

	/**
	 * Runs one page of the user search in the background and reports each result row view, or a
	 * marker string ("removeloadmore", "noresult", "nextpage", "lastpage"), through
	 * publishProgress. Every stage compares its keyword with the current text box and drops its
	 * work when the text has changed, so a stale task adds nothing to the screen.
	 */
	private class SearchTask extends AsyncTask<Void, Object, Void> {
		String keyword;
		int page;
		/**
		 * Cleared in onPreExecute when the task is already stale, which makes doInBackground
		 * return without querying.
		 */
		boolean shouldExecute = true;
		LinearLayout searchContent;

		public SearchTask(String keyword, int page) {
			this.keyword = keyword;
			this.page = page;
			searchContent = (LinearLayout) findViewById(R.id.searchContent);
		}

		/**
		 * Page 1 clears earlier results; a later page only removes the "load more" row left by the
		 * previous page.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if (!keyword.equals(((EditText) findViewById(R.id.searchET)).getText().toString().toLowerCase())) {
				shouldExecute = false;
				return;
			}

			if (page == 1) {
				searchContent.removeAllViews();
			}
			else {
				this.publishProgress("removeloadmore");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!shouldExecute) {
				return null;
			}
			if (keyword.length() > 0) {
				DB db = DB.getInstance(ctx);
				try {
					db.beginTransaction(false);

					// Users listed as private for the current group are left out of the results.
					ArrayList<String> privateuserids = DB.getPrivateUserIds(ctx, currgid, false);

					String temps = "";
					if (privateuserids.size() > 0) {
						temps = " AND NOT gu.userid IN (" + LeafUtility.joinList(privateuserids) + ") ";
					}
					String orderby = "ORDER BY ";
					// When a friend list exists, friends sort before everyone else, then all users
					// sort by name.
					if (Settings.friends.length() > 0) {
						orderby = "ORDER BY CASE WHEN u.userid IN (" + Settings.friends + ") THEN 1 ELSE 2 END, ";
					}
					orderby += "LOWER(name) ASC";

					String extrasql = "";
					// A keyword containing "@" also matches the start of either email column.
					if (keyword.indexOf("@") >= 0) {
						extrasql = " OR LOWER(u.email) LIKE '" + DB.escapeSql(keyword) + "%' OR LOWER(u.contact_email) LIKE '" + DB.escapeSql(keyword) + "%' ";
					}
					// Users whose name or contact name contains the keyword, excluding the
					// signed-in user, limited to currgid when a group is open; GROUP BY u.userid
					// returns a user once even when they belong to several groups.
					String allsql =
							"SELECT u.*, gu.* FROM users u, groupusers gu " + "WHERE gu.userid = u.userid AND u.userid <> " + Settings.userid + " "
									+ (currgid != 0 ? "AND gu.groupid = " + DB.escapeSql(currgid) : "") + " AND (" + "LOWER(u.name) LIKE '%"
									+ DB.escapeSql(keyword) + "%' OR " + "LOWER(u.contact_name) LIKE '%" + DB.escapeSql(keyword) + "%' "
									+ extrasql
									+ ") " + temps + " GROUP BY u.userid " + orderby;

					// Offset is (page - 1) * itemsPerPage; for page 3 with 10 per page this reads
					// LIMIT 20, 10.
					Cursor C = db.rawQuery(allsql + " LIMIT " + ((page - 1) * itemsPerPage) + ", " + itemsPerPage);

					if (C.getCount() > 0) {
						C.moveToFirst();
						while (!C.isAfterLast()) {
							// Each row becomes a member view tagged with its user id, which
							// onProgressUpdate adds to the results.
							this.publishProgress(generateCursorToMemberView(searchContent, dp55, C, SVSearch, currgid));

							C.moveToNext();
						}
					}
					else {
						// Published for any empty page, but onProgressUpdate shows the message
						// only when the list has no rows at all.
						this.publishProgress("noresult");
					}
					C.close();

					// Probes the next page at offset page * itemsPerPage (page 1 with 10 per page
					// reads LIMIT 10, 10); a first row whose first column is above zero means more
					// results exist.
					C = db.rawQuery(allsql + " LIMIT " + (((page - 1) + 1) * itemsPerPage) + ", " + itemsPerPage);
					if (C.getCount() > 0) {
						C.moveToFirst();
						int rc = C.getInt(0);
						if (rc > 0) {
							this.publishProgress("nextpage");
						}
						else {
							this.publishProgress("lastpage");
						}
					}
					C.close();
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

			return null;
		}

		/**
		 * Re-enables the scroll-to-bottom trigger that the next-page runnable disabled before
		 * starting this task.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!keyword.equals(((EditText) findViewById(R.id.searchET)).getText().toString().toLowerCase())) {
				return;
			}
			SVSearch.setScrolledBottomRunnableEnabled(true);
			__showWindowTitleLoading(false);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onProgressUpdate(Object... v) {
			super.onProgressUpdate(v);
			if (!keyword.equals(((EditText) findViewById(R.id.searchET)).getText().toString().toLowerCase())) {
				return;
			}
			// Row views are appended; strings are control markers handled by the branches below.
			if (v[0] instanceof View) {
				searchContent.addView((View) v[0]);
			}
			else if (v[0].toString().equals("removeloadmore")) {
				__removeLoadMoreTextView(searchContent);
			}
			else if (v[0].toString().equals("noresult")) {
				if (searchContent.getChildCount() == 0) {
					LayoutInflater inflater = LayoutInflater.from(ctx.getBaseContext());
					View temprl = inflater.inflate(R.layout.infl_center_textview, searchContent, false);
					((TextView) temprl).setText(R.string.no_result);
					searchContent.addView(temprl);
				}
			}
			else if (v[0].toString().equals("nextpage")) {
				__addLoadMoreTextView(searchContent);

				// The trigger disables itself before starting page + 1 with the same keyword, so
				// one scroll gesture starts only one follow-up task; onPostExecute re-enables it.
				SVSearch.setAlmostScrolledBottomRunnable(new Runnable() {
					@Override
					public void run() {
						SVSearch.setScrolledBottomRunnableEnabled(false);
						SearchTask task = new SearchTask(keyword, page + 1);
						if (F.api11above()) {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else {
							task.execute();
						}
					}
				});
			}
			else if (v[0].toString().equals("lastpage")) {
				// No further page, so reaching the bottom no longer starts a task.
				SVSearch.setAlmostScrolledBottomRunnable(null);
			}
		}
	}

	/**
	 * Builds the suggested-friends row and one row per system-created group the first time it
	 * runs; later calls only refresh the friends section when it has changed.
	 */
	private void load_contacts_tab() {
		if (loadedcontact) {
			reload_friends_if_needed();
			return;
		}

		loadedcontact = true;

		LinearLayout groupContent = (LinearLayout) findViewById(R.id.groupContent);
		View temprl = null;
		View grouptoopen = null;
		TextAndThumbnailView tatthumbnailview = null;

		// suggested friends row
		ArrayList<String> frarray = F.splitStringToArrayList(Settings.friendrequests);
		int totalfr = frarray.size();
		boolean showsuggested = DB.getSettings(ctx, "memberlist_show_suggested_friend").equals("1");
		if (showsuggested) {
			tatthumbnailview = new TextAndThumbnailView(ctx, groupContent);
			if (totalfr > 0) {
				tatthumbnailview.setText(getString(R.string.suggested_friends), (totalfr + " " + getString(R.string.friend_request)), null);
			}
			else {
				tatthumbnailview.setCenterText(R.string.suggested_friends);
			}
			tatthumbnailview.getLeftImageView().setupResourcePhoto(R.drawable.friends);
			tatthumbnailview.getLeftImageView().checkScrollViewPositionBeforeFirstRegen(SVContact);
			tatthumbnailview.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
			tatthumbnailview.getRightImageView().setImageAlpha(110);
			tatthumbnailview.setBorderBtm(true);
			tatthumbnailview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					F.openActivity(ctx, AddFriendActivity.class);
				}
			});
			temprl = tatthumbnailview.toView();
			groupContent.addView(temprl);
		}

		// showsuggested end

		DB db = DB.getInstance(ctx);
		try {
			db.beginTransaction(false);

			__addDarkGrayTitleTextView(groupContent, R.string.groups);

			// Only system-created groups are listed; each is also sorted into the taman, country
			// or invite-enabled public id lists used by loadGroupMembers.
			Cursor C = db.rawQuery("SELECT * FROM groups WHERE issystemcreated = 1");

			if (C.getCount() > 0) {
				C.moveToFirst();
				while (!C.isAfterLast()) {
					final int gid = C.getInt(C.getColumnIndex("groupid"));
					String grptype = C.getString(C.getColumnIndex("grouptype"));
					if (grptype.equals("taman")) {
						tamanGroupIDs.add(gid);
					}
					else if (grptype.equals("country")) {
						countryGroupIDs.add(gid);
					}
					else if (grptype.equals("public") && C.getString(C.getColumnIndex("member_invite_enabled")).equals("1")) {
						publicAllowMemberInviteGroupIDs.add(gid);
					}
					final String gname = C.getString(C.getColumnIndex("groupname"));

					tatthumbnailview = new TextAndThumbnailView(ctx, groupContent);
					tatthumbnailview.getLeftImageView().setupGroupPhoto(gid);
					tatthumbnailview.getLeftImageView().checkScrollViewPositionBeforeFirstRegen(SVContact);

					tatthumbnailview.setCenterText(gname);

					tatthumbnailview.getRightImageView().setupResourcePhoto(R.drawable.arrow_right);
					tatthumbnailview.getRightImageView().setImageAlpha(110);

					tatthumbnailview.setBorderBtm(true);
					tatthumbnailview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setupGroupMembersAndGo(gid, gname);
						}
					});

					temprl = tatthumbnailview.toView();

					// remember the group to open once all groups are loaded
					if (showGroupIdOnLoad > 0 && showGroupIdOnLoad == gid) {
						grouptoopen = temprl;
					}
					groupContent.addView(temprl);

					C.moveToNext();
				}
			}
			else {
				__addNoneAtTheMomentTextView(groupContent);
			}
			C.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		if (grouptoopen != null) {
			grouptoopen.performClick();
			// Reset to 0 so the group is not reopened on later loads.
			showGroupIdOnLoad = 0;
		}

		reload_friends_if_needed();
	}

	/**
	 * Snapshot of Settings.friends joined with Settings.blocked from the last friends build; null
	 * forces a rebuild.
	 */
	private String friends_blocked_string;
	/**
	 * -99 when no request came with the intent, -1 for friends, a group id for a group, and 0 once
	 * a request has been handled.
	 */
	private int showGroupIdOnLoad;
	/**
	 * Friend ids already seen; friends missing from it get a highlighted row.
	 */
	private ArrayList<String> seenfriends;
	/**
	 * Index of the next member page to load, reset to 0 for each newly opened group.
	 */
	int currGroupMemberPage = 0;

	/**
	 * Rebuilds the friends section only when the friend or blocked list text differs from the last
	 * build.
	 */
	public void reload_friends_if_needed() {
		if (!(Settings.friends + Settings.blocked).equals(friends_blocked_string)) {
			friends_blocked_string = Settings.friends + Settings.blocked;
			reload_friends();
		}
	}

	private void reload_friends() {
		// With no saved seen list but some friends, every current friend is stored as seen, so the
		// first build highlights nobody.
		seenfriends = LeafUtility.splitStringToArrayList(DB.getSettings(ctx, "seenfriends"));
		if (seenfriends.size() == 0 && Settings.friends.length() > 0) {
			seenfriends = LeafUtility.splitStringToArrayList(Settings.friends);
			DB.saveMySettings(ctx, "seenfriends", Settings.friends);
		}

		__runOnUiThreadNoBlocking(new Runnable() {
			@Override
			public void run() {
				final LinearLayout friendContent = (LinearLayout) findViewById(R.id.friendContent);
				// Returns early if the layout has no friends container.
				if (friendContent == null)
					return;

				friendContent.removeAllViews();

				if (Settings.friends.length() > 0) {
					__addDarkGrayTitleTextView(friendContent, R.string.friends);
					// add friends to friends section!
					DB db = DB.getInstance(ctx);
					try {
						db.beginTransaction(false);

						// Builds a CASE ranking that lists friends in reverse order of
						// Settings.friends; for "5,9,12" the ranks are 5→2, 9→1, 12→0, so the rows
						// come out 12, 9, 5.
						String[] frids = Settings.friends.split(",");
						String orderbysql = "ORDER BY CASE userid ";
						for (int i = 0; i < frids.length; i++) {
							orderbysql += "WHEN " + frids[i] + " THEN " + (frids.length - 1 - i) + " ";
						}
						orderbysql += "END ";

						String temps = "";
						// Blocked users are removed from the friends section.
						if (Settings.blocked.length() > 0) {
							temps = "AND NOT userid IN (" + Settings.blocked + ") " + orderbysql;
						}
						else {
							temps = orderbysql;
						}

						Cursor C = db.rawQuery("SELECT * FROM users WHERE userid IN (" + Settings.friends + ") " + temps);

						if (C.getCount() > 0) {
							C.moveToFirst();
							while (!C.isAfterLast()) {
								// gid -1 marks these rows as friend rows so
								// generateCursorToMemberView can highlight unseen friends.
								friendContent.addView(generateCursorToMemberView(friendContent, dp55, C, SVContact, -1));
								C.moveToNext();
							}
						}
						C.close();
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}

				// Once the user scrolls to within 50 pixels past the point where the friends
				// section enters view, the current friends are saved as seen and the listener
				// removes itself so this happens only once.
				SVContact.setScrollChangeListener(new ScrollChangeListener() {
					@Override
					public void scrollChanged(int l, int t) {
						if (t >= friendContent.getTop() - SVContact.getHeight() + 50) {
							DB.saveMySettings(ctx, "seenfriends", Settings.friends);
							SVContact.setScrollChangeListener(null);
						}
					}
				});

				// A friends request scrolls there after 400 ms so the new rows are laid out first,
				// then the request is cleared.
				if (showGroupIdOnLoad == -1) {
					if (Settings.friends.length() > 0) {
						friendContent.postDelayed(new Runnable() {
							@Override
							public void run() {
								SVContact.scrollToView(friendContent);
							}
						}, 400);
					}
					showGroupIdOnLoad = 0;
				}
			}
		});
	}

	/**
	 * Builds one member row: the contact name is preferred over the name, the extra_info column is
	 * used when the query has it, and otherwise guard-house or management-office accounts get a
	 * label. The row is tagged with the user id so onClick opens the user options popup for it.
	 */
	private View generateCursorToMemberView(final ViewGroup groupContent, final int dp55, final Cursor C, final MyScrollView scrollview, int gid) {
		int uid = C.getInt(C.getColumnIndex("userid"));
		String extra_info = C.getColumnIndex("extra_info") >= 0 ? C.getString(C.getColumnIndex("extra_info")) : "";
		String cn = C.getString(C.getColumnIndex("contact_name"));
		String n = C.getString(C.getColumnIndex("name"));
		String title = cn.length() > 0 ? cn : n;

		TextAndThumbnailView tatthumbnailview = new TextAndThumbnailView(ctx, groupContent);
		tatthumbnailview.getLeftImageView().setupProfilePhoto(uid);
		tatthumbnailview.getLeftImageView().checkScrollViewPositionBeforeFirstRegen(scrollview);

		tatthumbnailview.setTag(uid);
		tatthumbnailview.setBorderBtm(true);
		tatthumbnailview.setOnClickListener(this);

		if (extra_info.length() <= 0) {
			if (getAllguarduids(false).containsKey("" + uid))
				extra_info = getString(R.string.guard_house);
			else if (getAllmanagementofficeuids(false).containsKey("" + uid)) {
				extra_info = getString(R.string.management_office);
			}
			else {
				extra_info = "";
			}
		}
		if (extra_info.length() == 0) {
			tatthumbnailview.setCenterText(title.trim());
		}
		else {
			tatthumbnailview.setText(title.trim(), extra_info, null);
		}

		View temprl = tatthumbnailview.toView();
		// for new friends in friend section, show in different color
		if (gid == -1 && seenfriends != null && !seenfriends.contains("" + uid)) {
			temprl.setBackgroundColor(Color.parseColor("#DFEFF2"));
		}
		return temprl;
	}

	/**
	 * Shows the member overlay for a group, scrolled to the top. Reopening the group already
	 * loaded keeps its rows and pages; country groups show an empty list with no paging. Otherwise
	 * it installs the scroll trigger for further pages and loads page 0.
	 */
	private void setupGroupMembersAndGo(final int gid, final String gname) {
		this.__updateWindowTitle(gname);
		currgid = gid;

		LinearLayout groupContent = (LinearLayout) findViewById(R.id.memberContent);

		SVGroupMember.setVisibility(View.VISIBLE);
		SVGroupMember.post(new Runnable() {
			@Override
			public void run() {
				SVGroupMember.fullScroll(View.FOCUS_UP);
			}
		});

		// The container's tag holds the id of the group whose rows it contains.
		if (groupContent.getTag() != null && groupContent.getTag().toString().equals("" + gid)) {
			return;
		}
		groupContent.setTag(gid);
		groupContent.removeAllViews();

		if (countryGroupIDs != null && countryGroupIDs.contains(gid))
			return;

		SVGroupMember.setAlmostScrolledBottomRunnable(new Runnable() {
			@Override
			public void run() {
				SVGroupMember.setScrolledBottomRunnableEnabled(false);
				loadGroupMembers(gid);
			}
		});
		currGroupMemberPage = 0;
		loadGroupMembers(gid);
	}

	/**
	 * Appends one page of a group's members, sorted with management office accounts first, then
	 * guard houses, then everyone else by name, and adds a "load more" row when another page
	 * exists. On the first page it also inserts header rows at the top.
	 */
	private void loadGroupMembers(final int gid) {
		LinearLayout groupContent = (LinearLayout) findViewById(R.id.memberContent);

		__removeLoadMoreTextView(groupContent);

		// Checked after the old "load more" row is removed, so only a truly empty container counts
		// as the first page.
		boolean isnew = groupContent.getChildCount() == 0;
		View temprl = null;

		DB db = DB.getInstance(ctx);
		try {
			db.beginTransaction(false);

			ArrayList<String> privateuserids = DB.getPrivateUserIds(ctx, gid, false);

			String temps = "";
			if (privateuserids.size() > 0) {
				temps = " AND NOT u.userid IN (" + LeafUtility.joinList(privateuserids) + ") ";
			}

			LinkedHashMap<String, SystemAccount> allmanagementofficeuids = getAllmanagementofficeuids(false);

			// Ranks follow map order; with two management accounts and one guard account the ranks
			// are 0, 1, 2 and ELSE 3 for all other members.
			int counter = 0;
			String orderby = "";
			// add management office
			if (allmanagementofficeuids.size() > 0) {
				for (String mouid : allmanagementofficeuids.keySet()) {
					orderby += " WHEN " + mouid + " THEN " + counter + " ";
					counter++;
				}
			}
			LinkedHashMap<String, SystemAccount> allguarduids = getAllguarduids(false);
			// add guard houses
			if (allguarduids.size() > 0) {
				for (String gruid : allguarduids.keySet()) {
					orderby += " WHEN " + gruid + " THEN " + counter + " ";
					counter++;
				}
			}

			// The CASE term is added only when some ranked account exists, otherwise members sort
			// by name alone.
			if (orderby.length() > 0) {
				orderby += " ELSE " + counter + " ";
				orderby = " CASE u.userid " + orderby + " END, ";
			}
			Cursor C =
					db.rawQuery("SELECT u.*, gu.* " + "FROM users u, groupusers gu " + "WHERE u.userid = gu.userid AND u.userid <> " + Settings.userid
							+ " AND gu.groupid = " + gid + " " + temps + " ORDER BY " + orderby + " LOWER(u.name) ASC LIMIT "
							+ (currGroupMemberPage * itemsPerPage) + ", " + itemsPerPage);

			if (C.getCount() > 0) {
				C.moveToFirst();
				while (!C.isAfterLast()) {
					temprl = generateCursorToMemberView(groupContent, dp55, C, SVGroupMember, gid);
					groupContent.addView(temprl);
					C.moveToNext();
				}
			}
			C.close();

			// Incremented before the probe so the probe reads the page after the one just shown.
			currGroupMemberPage++;

			C =
					db.rawQuery("SELECT u.userid " + "FROM users u " + "WHERE u.userid <> " + Settings.userid
							+ " AND u.userid IN (SELECT userid FROM groupusers WHERE groupid = " + gid + ") " + temps + " ORDER BY " + orderby
							+ " LOWER(u.name) ASC LIMIT " + (currGroupMemberPage * itemsPerPage) + ", " + itemsPerPage);

			// A first row whose first column is above zero means another page exists, so a "load
			// more" row is added.
			if (C.getCount() > 0) {
				C.moveToFirst();
				int rc = C.getInt(0);
				if (rc > 0) {
					__addLoadMoreTextView(groupContent);
				}
			}
			C.close();

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Re-enables the trigger that the scroll runnable disabled before calling here.
		SVGroupMember.setScrolledBottomRunnableEnabled(true);

		// Header rows are added only on the first page, each inserted at index 0, so the last
		// added ends up on top: invite, then intercom, then feedback, above the members.
		if (isnew) {
			TextAndThumbnailView tatthumbnailview = null;

			// show customer service feedback row
			boolean showfeedback = ctx.getPackageName().equals("com.leaf.mywhoopiecommunity") && DB.getSettings(ctx, "memberlist_show_whoopie_feedback").equals("1");
			if (showfeedback) {
				tatthumbnailview = null;
				tatthumbnailview = new TextAndThumbnailView(ctx, groupContent);
				tatthumbnailview.setText("Community Customer Service", getString(R.string.feedback_enquiry), null);
				tatthumbnailview.getLeftImageView().setupResourcePhoto(R.drawable.icon_whoopie);
				tatthumbnailview.setTopRightMiniText("");
				tatthumbnailview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						F.openWriteFeedbackActivity(ctx, gid, "whoopie");
					}
				});

				tatthumbnailview.setBorderBtm(true);
				groupContent.addView(tatthumbnailview.toView(), 0);
			}

			if (tamanGroupIDs != null && tamanGroupIDs.contains(gid)) {
				tatthumbnailview = null;
				tatthumbnailview = new TextAndThumbnailView(ctx, groupContent);
				// Uses currgid, which setupGroupMembersAndGo set to this gid before loading.
				tatthumbnailview.getLeftImageView().setupGroupPhoto(currgid);
				tatthumbnailview.getRightImageView().setupResourcePhoto(R.drawable.icon_phone);
				tatthumbnailview.getRightImageView().setImageAlpha(200);
				int temppp = LeafUI.convertDpToPx(ctx, 8);
				tatthumbnailview.getRightImageView().setPadding(temppp, temppp, temppp, temppp);
				tatthumbnailview.setCenterText(R.string.intercom);
				tatthumbnailview.setBorderBtm(true);
				tatthumbnailview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UI.showIntercomPopup(ctx, gid);
					}
				});
				temprl = tatthumbnailview.toView();
				temprl.findViewById(R.id.borderbtm).getLayoutParams().height *= 4; // make the bottom border 4 times taller
				groupContent.addView(temprl, 0);
			}

			if (publicAllowMemberInviteGroupIDs != null && publicAllowMemberInviteGroupIDs.contains(gid)) {
				// find out the members in this group and put in skipped list
				final ArrayList<Integer> skipuids = new ArrayList<Integer>();
				String arruserids = db.queryDBFor1Item("SELECT group_concat(userid, ',') FROM groupusers WHERE groupid = " + gid);
				for (String uid : LeafUtility.splitStringToArrayList(arruserids)) {
					skipuids.add(LeafUtility.parseIntOrZero(uid));
				}
				tatthumbnailview = null;
				tatthumbnailview = new TextAndThumbnailView(ctx, groupContent);
				tatthumbnailview.getRightImageView().setupResourcePhoto(R.drawable.icon_add_round);
				int temppp = LeafUI.convertDpToPx(ctx, 13);
				tatthumbnailview.getRightImageView().setPadding(temppp, temppp, temppp, temppp);
				tatthumbnailview.setCenterText(R.string.invite_friends);
				tatthumbnailview.setBorderBtm(true);
				tatthumbnailview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UI.selectFromFriends(ctx, new FriendSelected() {
							@Override
							public void onSelected(DbUser user) {
							}

							@Override
							public void onSubmitted(ArrayList<DbUser> users) {
								// Submitting with no one selected sends nothing.
								if (users.size() > 0) {
									ArrayList<String> uids = new ArrayList<String>();
									for (DbUser u : users) {
										uids.add("" + u.userid);
									}

									__showLoadingIndicator(false);
									String apiparams = "groupid=" + currgid + "&userids=" + LeafUtility.joinList(uids);
									API.postAsync(ctx, "groups/invite-friends.php", apiparams, new API.APIResponseHandler() {
										@Override
										public void processResponse(API.APIResponse ar) {
											__hideLoadingIndicator();
											if (ar.ok()) {
												// approval_needed defaults to true when the field is
												// missing; only when no approval is needed is the
												// group synced, after 500 ms.
												boolean needadminapproval = ar.obj.optBoolean("approval_needed", true);
												if (! needadminapproval) {
													LeafUI.showMessageBox(ctx, R.string.success, R.string.request_sent, null);
													__syncGroup(500);
												}
												else {
													LeafUI.showMessageBox(ctx, R.string.success, R.string.request_sent, null);
												}
											}
											else {
												ar.toastError(ctx);
											}
										}
									});
								}
							}
						}, getString(R.string.invite), skipuids);
					}
				});
				temprl = tatthumbnailview.toView();
				temprl.findViewById(R.id.borderbtm).getLayoutParams().height *= 4; // make the bottom border 4 times taller
				groupContent.addView(temprl, 0);
			}
		}
	}

	/**
	 * Closing the member list resets currgid to 0, so searches no longer filter by group.
	 */
	private void hideMemberContent() {
		SVGroupMember.setVisibility(View.GONE);
		this.__updateWindowTitle(getString(R.string.contacts));
		currgid = 0;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clears two notifications by fixed id whenever this screen comes to the front.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(914076576);
		notificationManager.cancel(256225640);

		// Skipped on the first resume, where tab selection in setupPage already loads the chat
		// list.
		if (resumeCount > 1) {
			// refresh list on later resumes; the first load already refreshes it
			__showWindowTitleLoading(false);
			refreshList();

			if (currtab == Tab.Contact) {
				reload_friends_if_needed();
			}
		}
	}

	/**
	 * Rebuilds the conversation list from the database: an optional feedback entry first, then one
	 * row per conversation joined to its last chat and the other user, excluding the signed-in
	 * user, newest first. Each row's key joins the other user's id, last chat id and unread count,
	 * so a new message or a read change alters the keys. The adapter is notified only when the
	 * count or the joined keys differ.
	 */
	public void refreshList() {
		ArrayList<DbConversation> dbconvs = new ArrayList<DbConversation>();
		ArrayList<String> hashkeys = new ArrayList<String>();
		boolean changed = false;

		DB db = DB.getInstance(ctx);
		try {
			db.beginTransaction(false);

			// customer feedback entry
			boolean showfeedback = ctx.getPackageName().equals("com.leaf.mywhoopiecommunity") && DB.getSettings(ctx, "chatlist_show_whoopie_feedback", false).equals("1");
			// Shown only when the app's package name matches one fixed value and the setting is
			// "1"; the fixed key keeps it from counting as a change.
			if (showfeedback) {
				DbConversation feedbackconv = new DbConversation();
				feedbackconv.isWhoopieCustomerFeedback = true;
				dbconvs.add(feedbackconv);
				hashkeys.add("whoopiecust");
			}

			Cursor C =
					db.rawQuery("SELECT * FROM conversations AS cv, chats AS c, users AS u WHERE c.single_withuserid = u.userid AND "
							+ "c.single_withuserid <> '" + Settings.userid + "' AND " + "c.chatid = cv.lastchatid ORDER BY cv.lastchatid DESC");

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// does not run.
			C.moveToFirst();
			int totalchats = 0;
			while (!C.isAfterLast()) {
				DbConversation dbconv = new DbConversation(ctx, C);
				totalchats++;
				dbconvs.add(dbconv);
				hashkeys.add("" + dbconv.withuserid + dbconv.lastchatid + dbconv.unreadcnt);
				C.moveToNext();
			}

			C.close();

			// With no chats, the mark-all and delete-all items are removed from the side menu,
			// and they are added back once chats exist.
			if (totalchats == 0 && rightmenu != null) {
				rightmenu.removeItem(getString(R.string.mark_all_as_read));
				rightmenu.removeItem(getString(R.string.delete_all_chats));
				rightmenu.updateMenu();
				chatMenuItemsRemoved = true;
			}
			else if (totalchats > 0 && rightmenu != null && chatMenuItemsRemoved) {
				rightmenu.addItem(markAllReadItem);
				rightmenu.addItem(deleteAllChatsItem);
				rightmenu.updateMenu();
				chatMenuItemsRemoved = false;
			}

			// Replaces contents in place rather than reassigning conversationsArray, because the
			// adapter holds that list.
			if (dbconvs.size() != conversationsArray.size() || !calculateHash(hashkeys).equals(calculateHash(conversationsKeyCompareArray))) {
				conversationsArray.clear();
				conversationsArray.addAll(dbconvs);
				conversationsKeyCompareArray = hashkeys;
				changed = true;
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Notified after the transaction ends, only when something changed.
		if (changed) {
			itemArrayAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Joins the keys in order into one string for comparison; a null list gives an empty string.
	 */
	private String calculateHash(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * A "newchat" notification refreshes the list only while the window is active; other
	 * notifications only clear the title spinner.
	 */
	@Override
	public void onNotified(String notificationname, JSONObject userinfo) {
		__showWindowTitleLoading(false);

		if (this.windowActive) {
			if (notificationname.equals("newchat")) {
				refreshList();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A false result from the shared back handling means it has already consumed the press.
		if (!this.__onBackPressedBehaviors()) {
			return;
		}

		// Any value other than -99, including the 0 left after a requested group or friends list
		// was opened, makes back close the screen directly.
		if (this.showGroupIdOnLoad != -99) {
			super.onBackPressed();
			return;
		}

		// Otherwise back steps out in order: member list, then search results, then back to the
		// chat tab, and finally closes the screen.
		if (SVGroupMember.getVisibility() == View.VISIBLE) {
			hideMemberContent();
		}
		else if (SVSearch.getVisibility() == View.VISIBLE) {
			findViewById(R.id.clearbtn).performClick();
		}
		else if (currtab != Tab.Chat) {
			findViewById(R.id.chattab).performClick();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The static reference is dropped only when the activity is finishing, not on an ordinary
		// pause.
		if (this.finished)
			instance = null;
	}

	@Override
	public void onClick(View v) {
		// Clicking the current tab again does nothing; switching to chat hides the search bar,
		// shows the top menu button and runs the one-time chat load.
		if (v.getId() == R.id.chattab) {
			if (currtab == Tab.Chat)
				return;

			currtab = Tab.Chat;
			this.__updateWindowTitle(getString(R.string.chat));
			findViewById(R.id.searchRL).setVisibility(View.GONE);
			this.__showTopImageButton(1, true);

			refreshTabUI();
			loadAndRefreshChatOnce();
		}
		else if (v.getId() == R.id.contacttab) {
			if (currtab == Tab.Contact)
				return;

			currtab = Tab.Contact;
			this.__updateWindowTitle(getString(R.string.contacts));
			findViewById(R.id.searchRL).setVisibility(View.VISIBLE);

			this.__showTopImageButton(1, false);

			refreshTabUI();

			// Contacts loading is posted through __runOnUiThreadNoBlocking instead of running
			// inside this click.
			this.__runOnUiThreadNoBlocking(new Runnable() {
				@Override
				public void run() {
					load_contacts_tab();
				}
			});
		}
		else if (v.getId() == R.id.searchtab) {
			// The search tab opens another screen and does not change currtab.
			F.openActivity(ctx, AddFriendActivity.class);
		}
		else if (v.getId() == R.id.clearbtn) {
			((EditText) findViewById(R.id.searchET)).setText("");
		}
		else if (v.getTag() != null) {
			int uid = LeafUtility.parseIntOrZero(v.getTag().toString());
			if (uid > 0) {
				UI.showUserOptionsPopup(ctx, uid, currgid, true);
			}
		}
	}

	/**
	 * Applies a new group or friends request to the running screen. For friends the snapshot is
	 * cleared so the section always rebuilds. For a group, once contacts are already loaded the
	 * tab load will not list groups again, so the group is opened here directly.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);

		showGroupIdOnLoad = intent.getIntExtra(INTENT_SHOW_GROUP_MEMBERS_INT, -99);
		if (showGroupIdOnLoad == -1) { // show friends
			friends_blocked_string = null;
			if (currtab == Tab.Contact) {
				reload_friends_if_needed();
			}
			else {
				findViewById(R.id.contacttab).performClick();
			}
		}
		else if (showGroupIdOnLoad != -99) {
			findViewById(R.id.contacttab).performClick();
			if (loadedcontact && showGroupIdOnLoad > 0) {
				String gname = DB.getGroupName(ctx, showGroupIdOnLoad);
				if (gname != null && gname.length() > 0) {
					setupGroupMembersAndGo(showGroupIdOnLoad, gname);
					showGroupIdOnLoad = 0;
				}
			}
		}

		// Show-all-groups also selects the contacts tab; a repeat click while it is selected does
		// nothing.
		if (intent.getBooleanExtra(INTENT_SHOW_ALL_GROUPS_BOOLEAN, false)) {
			findViewById(R.id.contacttab).performClick();
		}
	}

}
