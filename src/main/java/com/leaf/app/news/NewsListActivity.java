package com.leaf.app.news;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.leaf.app.adapter.AnnouncementArrayAdapter;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbAnnouncement;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.FeedbackListExtraFilter;
import com.leaf.app.obj.IwanttoWebviewItem;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.settings.NewsNotificationSettingsActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.NotifyManager;
import com.leaf.app.util.RightSideMenu;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.view.MyListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListActivity extends LeafActivity {
	private int currentGroupId = 0;
	private DbGroup currentGroupObj;

	public enum Tab {
		News,
		Notice,
		Feedback
	};
	public enum FeedbackStatusTab {
		None,
		Completed,
		NotCompleted
	}
	private Tab currentTab;
	private FeedbackStatusTab currentFeedbackStatusTab = FeedbackStatusTab.None;

	private ArrayList<DbAnnouncement> announcementArray;
	private ArrayList<String> announcementKeyCompareArray;
	private AnnouncementArrayAdapter itemArrayAdapter;
	private int currentPage = 1;
	private final int itemsPerPage = 60;
	private boolean hasNextPage = false;
	private MyListView newsListView;

	private String specificNewsType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_newslist);
		super.__setSideMenuAndBackBtn(false, true);
		super.__setupWindowTitle("", R.string.all_groups);
		super.__setupHeaderClickable(changeGroupClickListener);

		currentGroupId = getIntent().getIntExtra("groupid", 0);
		specificNewsType = getIntent().getStringExtra("newstype");
		F.log("specificNewsType=" + specificNewsType);
		if (getIntent().getBooleanExtra("hidetabs", false)) {
			super.__hide(R.id.tabs);
		}

		__delaySetupPage();
	}

	private LinkedHashMap<Integer, FeedbackListExtraFilter> extraFilters = new LinkedHashMap<>();
	private LinkedHashMap<Integer, Integer> activeFilters = new LinkedHashMap<>();
	private View.OnClickListener changeGroupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			UI.showSelectGroupDialog(ctx, currentGroupId, false, true, null, true, new UI.GroupChangedListener() {
				@Override
				public void newGroupId(int gid) {
					setCurrentGroupId(gid);
				}
			});

		}
	};

	private void setCurrentGroupId(int groupid) {
		currentGroupId = groupid;
		// Group id 0 means all groups: there is no group object and no group condition in queries.
		if (currentGroupId == 0) {
			this.__updateWindowSubtitle(getString(R.string.all_groups));
			currentGroupObj = null;
		} else {
			currentGroupObj = DB.getGroupObject(ctx, currentGroupId);
			if (specificNewsType != null) {
				try {
					// If parsing fails, the error is only logged and the previous extraFilters
					// stay in effect.
					extraFilters = FeedbackListExtraFilter.fromJsonArray(ctx, specificNewsType, new JSONArray(currentGroupObj.feedback_list_extra_filters));
					F.log("extraFilters=" + extraFilters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.__updateWindowSubtitle(currentGroupObj.groupname);
		}
		updateWindowTitle();
		refreshList(false, false);
		// The write button position matches refreshTopButtons: slot 2 in the ewcommunity layout,
		// slot 3 otherwise.
		refreshTopWriteNewsOrFeedbackIcon(ctx.getPackageName().equals("com.leaf.ewcommunity") ? 2 : 3);
	}

	private void updateWindowTitle() {
		if (currentTab == Tab.News) {
			if (currentGroupObj != null) {
				super.__updateWindowTitle(DbGroup.getIconTitle(ctx, currentGroupObj.news_icon_title, ctx.getString(R.string.news)));
			} else {
				super.__updateWindowTitle(ctx.getString(R.string.news));
			}
		} else if (currentTab == Tab.Notice) {
			if (currentGroupObj != null) {
				super.__updateWindowTitle(DbGroup.getIconTitle(ctx, currentGroupObj.notice_icon_title, ctx.getString(R.string.personal_notice)));
			} else {
				super.__updateWindowTitle(ctx.getString(R.string.personal_notice));
			}

		} else if (currentTab == Tab.Feedback) {
			if (specificNewsType != null) {
				DbAnnouncement tmpDbAnnouncement = new DbAnnouncement();
				tmpDbAnnouncement.newstype = specificNewsType;
				if (currentGroupObj != null) {
					tmpDbAnnouncement.group = currentGroupObj;
				}
				super.__updateWindowTitle(tmpDbAnnouncement.getNewstype_translated(ctx));
			} else if (currentGroupObj != null) {
				super.__updateWindowTitle(DbGroup.getIconTitle(ctx, currentGroupObj.feedback_icon_title, ctx.getString(R.string.feedback)));
			} else {
				super.__updateWindowTitle(getString(R.string.feedback));
			}
		}
	}

	private void scrollTop() {
		// Posting makes the scroll run after the list has handled the data change.
		newsListView.post(new Runnable() {
			@Override
			public void run() {
				newsListView.scrollTo(0, 0);
			}
		});
	}

	@Override
	protected void setupPage() {
		announcementArray = new ArrayList<DbAnnouncement>();
		announcementKeyCompareArray = new ArrayList<String>();
		itemArrayAdapter = new AnnouncementArrayAdapter(ctx, R.layout.infl_text_thumbnail_view, announcementArray);
		newsListView = (MyListView) findViewById(R.id.newsListView);
		newsListView.setAdapter(itemArrayAdapter);
		newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int preLast;

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				// preLast keeps a new page from being requested again while the list stays at the
				// same bottom position. hasNextPage is cleared before loading so that repeated
				// scroll events cannot request the same page twice. refreshList sets it again from
				// the count.
				if (lastVisibleItem == totalItemCount && preLast != lastVisibleItem) {
					preLast = lastVisibleItem;
					if (hasNextPage) {
						currentPage++;
						hasNextPage = false;
						refreshList(true, false);
					}
				}
			}
		});

		findViewById(R.id.newstab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTab == Tab.News) return;
				// currentTab must change before the title update and the reload, since both read
				// it. The early return above keeps a second tap on the same tab from reloading.
				currentTab = Tab.News;
				UI.setTabSelected(ctx, R.id.newstab, true);
				UI.setTabSelected(ctx, R.id.noticetab, false);
				UI.setTabSelected(ctx, R.id.feedbacktab, false);
				updateWindowTitle();
				itemArrayAdapter.setNewstype("news");
				currentPage = 1;
				hasNextPage = false;
				announcementArray.clear();
				refreshList(false, false);
				scrollTop();
				refreshTopButtons();
			}
		});
		findViewById(R.id.noticetab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTab == Tab.Notice) return;
				currentTab = Tab.Notice;
				UI.setTabSelected(ctx, R.id.newstab, false);
				UI.setTabSelected(ctx, R.id.noticetab, true);
				UI.setTabSelected(ctx, R.id.feedbacktab, false);
				updateWindowTitle();
				itemArrayAdapter.setNewstype("notice");
				currentPage = 1;
				hasNextPage = false;
				announcementArray.clear();
				refreshList(false, false);
				scrollTop();
				refreshTopButtons();
			}
		});
		findViewById(R.id.feedbacktab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTab == Tab.Feedback) return;
				currentTab = Tab.Feedback;
				UI.setTabSelected(ctx, R.id.newstab, false);
				UI.setTabSelected(ctx, R.id.noticetab, false);
				UI.setTabSelected(ctx, R.id.feedbacktab, true);
				updateWindowTitle();
				itemArrayAdapter.setNewstype(specificNewsType != null ? specificNewsType : "feedback");
				currentPage = 1;
				hasNextPage = false;
				announcementArray.clear();
				refreshList(false, false);
				scrollTop();
				refreshTopButtons();
			}
		});
		findViewById(R.id.completedtab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentFeedbackStatusTab == FeedbackStatusTab.Completed) return;
				currentFeedbackStatusTab = FeedbackStatusTab.Completed;
				UI.setTabSelected(ctx, R.id.notcompletedtab, false);
				UI.setTabSelected(ctx, R.id.completedtab, true);
				currentPage = 1;
				hasNextPage = false;
				announcementArray.clear();
				refreshList(false, false);
				scrollTop();
			}
		});
		findViewById(R.id.notcompletedtab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentFeedbackStatusTab == FeedbackStatusTab.NotCompleted) return;
				currentFeedbackStatusTab = FeedbackStatusTab.NotCompleted;
				UI.setTabSelected(ctx, R.id.completedtab, false);
				UI.setTabSelected(ctx, R.id.notcompletedtab, true);
				currentPage = 1;
				hasNextPage = false;
				announcementArray.clear();
				refreshList(false, false);
				scrollTop();
			}
		});

		boolean tabSelected = false;
		// Initial tab to show
		String initialTab = this.getIntent().getStringExtra("initialtab");
		if (initialTab != null) {
			if (initialTab.equals("feedback")) {
				findViewById(R.id.feedbacktab).performClick();
				tabSelected = true;
			} else if (initialTab.equals("notice")) {
				findViewById(R.id.noticetab).performClick();
				tabSelected = true;
			} else if (initialTab.equals("work_order")) {
				// work_order must be set as the specific type before the click, because the tab
				// handler reads it for the adapter type and the title.
				specificNewsType = "work_order";
				findViewById(R.id.feedbacktab).performClick();
				tabSelected = true;
			}
		}
		if (tabSelected == false) {
			findViewById(R.id.newstab).performClick();
		}
		if (getIntent().getBooleanExtra("hidetabs", false)) {
			// The completed/not completed tabs start on "not completed". setCurrentGroupId below
			// reloads the list with that status applied.
			if (currentTab == Tab.Feedback && (specificNewsType == null || specificNewsType.equals("feedback"))) { // if this list shows plain feedback and the completed / not completed tabs are enabled:
				if (DB.getSettings(ctx, "feedback_list_show_completed_tabs").equals("1")) {
					super.__show(R.id.feedbackStatusTabsLL);
					UI.setTabSelected(ctx, R.id.notcompletedtab, true);
					currentFeedbackStatusTab = FeedbackStatusTab.NotCompleted;
				}
			}
		}

		// This reapplies the group from the intent. It parses the extra filters when a specific
		// type is set, sets titles and loads the first page.
		setCurrentGroupId(currentGroupId);

		// Load new announcements
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				__showWindowTitleLoading(true);
				API.refreshAnnouncementAsync(ctx, new Runnable() {
					@Override
					public void run() {
						if (LeafAppSDKManager.getIsSdkMode()) {
							refreshList(false, true);
						}
					}
				});
			}
		}, 2000);

		super.__show(R.id.filterWrapRL);
		((EditText) findViewById(R.id.filterKeywordET)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().length() > 0) {
					__show(R.id.clearFilterKeywordImg);
				} else {
					__hide(R.id.clearFilterKeywordImg);
				}
				// The 500 ms debounce restarts on each keystroke by dropping the pending run. One
				// Runnable is reused for all of them.
				if (searchDelayRun != null) {
					handler.removeCallbacks(searchDelayRun);
				}
				if (searchDelayRun == null) {
					searchDelayRun = new Runnable() {
						@Override
						public void run() {
							currentPage = 1;
							hasNextPage = false;
							refreshList(false, false);
						}
					};
				}
				handler.postDelayed(searchDelayRun, 500);
			}
		});
		super.__hide(R.id.clearFilterKeywordImg);
		findViewById(R.id.clearFilterKeywordImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				__setText(R.id.filterKeywordET, "");
				currentPage = 1;
				hasNextPage = false;
				refreshList(false, false);
			}
		});
		refreshExtraFiltersUI(true);
	}

	private Runnable searchDelayRun;

	private void refreshExtraFiltersUI() {
		refreshExtraFiltersUI(false);
	}

	private void refreshExtraFiltersUI(boolean isInit) {
		if (currentGroupId > 0 && specificNewsType != null) {
			if (extraFilters.size() > 0) {
				super.__show(R.id.filtersFlexLayout);
				FlexboxLayout flexboxLayout = (FlexboxLayout) findViewById(R.id.filtersFlexLayout);
				flexboxLayout.setFlexWrap(FlexWrap.WRAP);
				flexboxLayout.removeAllViews();
				boolean needsRefresh = false;
				for (Map.Entry<Integer, FeedbackListExtraFilter> entry : extraFilters.entrySet()) {
					final int thisFilterIndex = entry.getKey();
					final FeedbackListExtraFilter item = entry.getValue();
					View flexboxItemView = LayoutInflater.from(ctx).inflate(R.layout.infl_one_flexbox_filter_item, flexboxLayout, false);
					int selectedIndex = -1;
					if (activeFilters.containsKey(thisFilterIndex)) {
						flexboxItemView.setBackgroundResource(R.drawable.bg_primary_rounded8);
						selectedIndex = activeFilters.get(thisFilterIndex);
						// The tag holds the selected selection key, or -1 when the filter is
						// inactive.
						flexboxItemView.setTag(selectedIndex);
						String title = item.selections.get(selectedIndex).getTitle(ctx);
						TextView tv = (TextView) flexboxItemView.findViewById(R.id.tv);
						tv.setText(title);
						// -1 is the ARGB value for opaque white, shown on the highlighted
						// background.
						tv.setTextColor(-1);
					} else {
						flexboxItemView.setTag(-1);
						String title = item.getTitle(ctx);
						((TextView) flexboxItemView.findViewById(R.id.tv)).setText(title);
					}
					F.log("selectedIndex=" + selectedIndex);
					final int selectedIndexFinal = selectedIndex;
					flexboxItemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<String> options = new ArrayList<>();
							ArrayList<Runnable> actions = new ArrayList<>();
							options.add(item.getDefaultSelectionTitle(ctx));
							actions.add(new Runnable() {
								@Override
								public void run() {
									activeFilters.remove(thisFilterIndex);
									refreshList(false, false);
									refreshExtraFiltersUI();
								}
							});
							for (Map.Entry<Integer, FeedbackListExtraFilter.FeedbackListExtraFilterSelection> entry2 : item.selections.entrySet()) {
								options.add(entry2.getValue().getTitle(ctx));
								Runnable action2 = new Runnable() {
									@Override
									public void run() {
										activeFilters.put(thisFilterIndex, entry2.getKey());
										refreshList(false, false);
										refreshExtraFiltersUI();
									}
								};
								actions.add(action2);
							}
							// Option 0 is the default "no selection" entry and the selections
							// follow it, so a stored -1 (nothing selected) preselects option 0.
							UI.showSelectionDialog(ctx, item.getTitle(ctx), options.toArray(new String[0]), actions.toArray(new Runnable[0]), null, null, selectedIndexFinal + 1);
						}
					});
					flexboxLayout.addView(flexboxItemView);

					// On first build, each filter takes the first selection marked as its initial
					// default. The list and chips are then rebuilt once with those selections.
					if (isInit) { // Select the default answers.
						for (Map.Entry<Integer, FeedbackListExtraFilter.FeedbackListExtraFilterSelection> entry2 : item.selections.entrySet()) {
							if (entry2.getValue().is_init_default == 1) {
								activeFilters.put(thisFilterIndex, entry2.getKey());
								needsRefresh = true;
								break;
							}
						}
					}
				}
				if (needsRefresh) {
					refreshList(false, false);
					refreshExtraFiltersUI();
				}
			} else {
				super.__hide(R.id.filtersFlexLayout);
			}
		} else {
			super.__hide(R.id.filtersFlexLayout);
		}
	}

	private void refreshTopButtons() {
		if (ctx.getPackageName().equals("com.leaf.ewcommunity")) {
			__setupBottomExtraButton(getString(R.string.mark_all_as_read), R.drawable.tick_thin_trans, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					markAllAsRead();
				}
			});
			super.__setupTopImageButton(1, R.drawable.icon_change_group, changeGroupClickListener);
			if (currentTab == Tab.News || currentTab == Tab.Feedback) {
				refreshTopWriteNewsOrFeedbackIcon(2);
			} else {
				super.__showTopImageButton(2, false);
			}

		} else {
			super.__setupTopImageButton(1, R.drawable.extra_button, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightmenu.toggle();
				}
			});
			// The side menu is created once. Its items are rebuilt on every tab change because the
			// settings item exists only for News.
			if (rightmenu == null) {
				rightmenu = new RightSideMenu(1, ctx);
			}
			rightmenu.removeAllItems();
			rightmenu.addItem(new RightSideMenuItem(getString(R.string.mark_all_as_read), R.drawable.icon_tick, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					markAllAsRead();
					rightmenu.hide();
				}
			}));
			if (currentTab == Tab.News) {
				rightmenu.addItem(new RightSideMenuItem(getString(R.string.notification_settings), R.drawable.gear, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						rightmenu.hide();
						F.openActivity(ctx, NewsNotificationSettingsActivity.class);
					}
				}));
			}
			rightmenu.updateMenu();
			super.__setupTopImageButton(2, R.drawable.icon_change_group, changeGroupClickListener);
			if (currentTab == Tab.News || currentTab == Tab.Feedback) {
				refreshTopWriteNewsOrFeedbackIcon(3);
			} else {
				super.__showTopImageButton(3, false);
			}
		}
	}

	private void refreshTopWriteNewsOrFeedbackIcon(int iconposition) {
		if (currentTab == Tab.News) {
			if (currentGroupId > 0) {
				ArrayList<Integer> groupIdsCanWriteNews = DB.getWriteNewsEnabledGroupIDs(ctx);
				if (groupIdsCanWriteNews.contains(currentGroupId) && Settings.hasRolePermission("can_write_news", currentGroupId)) {
					super.__setupTopImageButton(iconposition, R.drawable.write_black, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							F.openWriteNewsActivity(ctx, currentGroupId);
						}
					});
				} else {
					super.__showTopImageButton(iconposition, false);
				}
			} else {
				// With all groups shown, the write button appears if the user may write news in
				// any group, and asks which group to write to.
				final ArrayList<Integer> gids = Settings.getIdGroupsWithRolePermission("can_write_news");
				if (gids.size() > 0) {
					super.__setupTopImageButton(iconposition, R.drawable.write_black, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							F.toast(ctx, R.string.select_a_group);
							UI.showSelectGroupDialog(ctx, 0, gids, false, false, "write_news", false, false, new UI.GroupChangedListener() {
								@Override
								public void newGroupId(int gid) {
									F.openWriteNewsActivity(ctx, gid);
								}
							});
						}
					});
				} else {
					super.__showTopImageButton(iconposition, false);
				}
			}

		} else if (currentTab == Tab.Feedback) {
			if (specificNewsType == null || specificNewsType.equals("feedback")) {
				ArrayList<Integer> groupIdsCanWriteFeedback = DB.getWriteFeedbackEnabledGroupIDs(ctx);
				// With all groups shown, currentGroupId is 0, so the button appears only if 0 is
				// in the enabled list. Tapping it then asks for a group.
				if (groupIdsCanWriteFeedback.contains(currentGroupId)) {
					super.__setupTopImageButton(iconposition, R.drawable.icon_report, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (currentGroupId > 0) {
								F.openWriteFeedbackActivity(ctx, currentGroupId);
							} else {
								F.toast(ctx, R.string.select_a_group);
								UI.showSelectGroupDialog(ctx, currentGroupId, false, false, "write_feedback", false, new UI.GroupChangedListener() {
									@Override
									public void newGroupId(int gid) {
										F.openWriteFeedbackActivity(ctx, gid);
									}
								});
							}
						}
					});
				} else {
					super.__showTopImageButton(iconposition, false);
				}
			}
			if (specificNewsType != null && !specificNewsType.equals("feedback") && currentGroupObj != null) { // For Extra Modules:
				boolean showButton = false;
				ArrayList<IwanttoWebviewItem> arr = currentGroupObj.getExtraProjectIconsArray(ctx, false);
				for (int i = 0; i < arr.size(); i++) {
					final IwanttoWebviewItem oneItem = arr.get(i);
					// Each matching module resets the same button, so the last match in the list
					// decides the URL that opens.
					if (oneItem.is_write_feedback_for_newstype != null && oneItem.is_write_feedback_for_newstype.equals(specificNewsType) && oneItem.app_write_feedback_enabled == 2) {
						showButton = true;
						super.__setupTopImageButton(iconposition, R.drawable.icon_report, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								F.openURLWithInternalBrowser(ctx, oneItem.getUrl(ctx), true, null);
							}
						});
					}
				}
				if (showButton == false) {
					super.__showTopImageButton(iconposition, false);
				}
			}
		}
	}

	private void markAllAsRead() {
		String specificNewsTypeQuery = "";
		if (specificNewsType != null) {
			specificNewsTypeQuery = "newstype = '" + DB.escapeSql(specificNewsType) + "'";
		} else if (currentTab == Tab.News) {
			specificNewsTypeQuery = "newstype = 'news'";
		} else if (currentTab == Tab.Notice) {
			specificNewsTypeQuery = "newstype = 'notice'";
		} else if (currentTab == Tab.Feedback) {
			// This type list mirrors the Feedback condition in getSqlQueryExtraWhere and must be
			// kept in step with it.
			specificNewsTypeQuery = "(newstype IN ('feedback', 'violation', 'inspection', 'report_submission') OR is_feedback_module = 1)";
		}
		DB.getInstance(ctx).executeWithTransaction("UPDATE announcements SET read = 1 WHERE " + specificNewsTypeQuery + " AND read = 0 " + (currentGroupId > 0 ? ("AND togroupid = '" + currentGroupId + "'") : ""));
		F.toast(ctx, R.string.done);
		// The reload keeps all pages loaded so far, so the list does not jump back to page 1.
		refreshList(false, true);
	}

	public void refreshList(boolean isNextPage, boolean isAfterSyncRestorePages) {
		ArrayList<DbAnnouncement> arr = new ArrayList<DbAnnouncement>();
		ArrayList<String> keysArr = new ArrayList<String>();
		DB db = DB.getInstance(ctx);
		boolean changed = false;
		// Both the page query and the count query run inside one transaction, so they read the
		// same state.
		try {
			db.beginTransaction();
			String orderAndStatus = "AND a.deleted = 0 ";

			String filterKeyword = __getText(R.id.filterKeywordET).trim();
			if (filterKeyword.length() > 0) {
				if (currentTab == Tab.Feedback) {
					orderAndStatus = "AND a.deleted = 0 AND (a.title LIKE '%" + DB.escapeSql(filterKeyword) + "%' OR a.content LIKE '%"
							+ DB.escapeSql(filterKeyword) + "%' OR a.feedback_house_unitid LIKE '%" + DB.escapeSql(filterKeyword) + "%' OR a.feedback_category_name LIKE '%"
							+ DB.escapeSql(filterKeyword) + "%' OR a.feedback_status_translated LIKE '%" + DB.escapeSql(filterKeyword)
							+ "%' OR a.feedback_status LIKE '%" + DB.escapeSql(filterKeyword) + "%'"
							+ " OR a.feedback_severity LIKE '%" + DB.escapeSql(filterKeyword) + "%'"
							+ ")";
				} else {
					orderAndStatus = "AND a.deleted = 0 AND (a.title LIKE '%" + DB.escapeSql(filterKeyword) + "%' OR a.content LIKE '%"
							+ DB.escapeSql(filterKeyword) + "%')";
				}
			}
			if (currentFeedbackStatusTab == FeedbackStatusTab.Completed) {
				orderAndStatus += " AND a.feedback_status IN ('completed', 'resolved', 'record') ";
			} else if (currentFeedbackStatusTab == FeedbackStatusTab.NotCompleted) {
				orderAndStatus += " AND a.feedback_status NOT IN ('completed', 'resolved', 'record') ";
			}
			if (activeFilters != null && activeFilters.size() > 0) {
				for (Map.Entry<Integer, Integer> entry : activeFilters.entrySet()) {
					int filterId = entry.getKey();
					int selectionId = entry.getValue();
					// Active filter entries whose filter or selection no longer exists in
					// extraFilters are skipped rather than failing. A selection's sql_where is
					// appended to the query exactly as it is stored.
					if (extraFilters.containsKey(filterId) && extraFilters.get(filterId).selections.containsKey(selectionId)) {
						FeedbackListExtraFilter.FeedbackListExtraFilterSelection item = extraFilters.get(filterId).selections.get(selectionId);
						if (item.sql_where != null && item.sql_where.length() > 0) {
							orderAndStatus += " " + item.sql_where + " ";
						}
					}
				}
			}
			// Each page is a window of 60 rows, so page 3 reads LIMIT 120, 60. Only rows of the
			// newly loaded page come back here; earlier pages stay in the adapter's array.
			String limitString = "LIMIT " + ((currentPage - 1) * itemsPerPage) + ", " + itemsPerPage;

			// After a sync or resume, every page loaded so far is fetched again in one query so
			// the scroll depth survives. For example, page 3 gives LIMIT 0, 180.
			if (isAfterSyncRestorePages == true) {
				limitString = "LIMIT 0, " + (currentPage * itemsPerPage);
			}
			String qstr = "SELECT a.*, g.groupname, g.news_list_display_format, g.notice_list_display_format, g.feedback_list_display_format, g.feedback_list_display_formats FROM announcements AS a, groups AS g" +
					" WHERE g.groupid = a.togroupid " + getSqlQueryExtraWhere(currentTab) + " " + orderAndStatus + " AND a.sent <> 2 ORDER BY a.is_pinned DESC, a.sent ASC, a.date DESC " + limitString;
			if (F.isAdmin()) {
				F.log("qstr=" + qstr);
			}
			Cursor cursor = db.rawQuery(qstr);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DbAnnouncement cItem = new DbAnnouncement(ctx, cursor);
					arr.add(cItem);
					// The key joins every field the row view shows, so a change in any of them
					// (status, read flag, unread chat count, etc.) counts as a change.
					String compareKey = cItem.announcementid + cItem.title + cItem.label + cItem.feedback_ticket_number + cItem.feedback_status + cItem.date + cItem.read + cItem.unreadChatCountCache + cItem.newstype + cItem.deleted;
					keysArr.add(compareKey);
					cursor.moveToNext();
				}
			}
			cursor.close();

			hasNextPage = false;
			Cursor cursor2 = db.rawQuery("SELECT COUNT(*) FROM announcements AS a WHERE a.sent <> 2 " + getSqlQueryExtraWhere(currentTab) + " " + orderAndStatus);
			if (cursor2.getCount() > 0) {
				cursor2.moveToFirst();
				int totalNewstCount = cursor2.getInt(0);
				// The count query uses the same conditions as the page query. For example, 130
				// rows make 3 pages, so on page 2 the result is true and on page 3 it is false.
				hasNextPage = (int) Math.ceil(totalNewstCount / (double) itemsPerPage) > currentPage;
			}
			cursor2.close();

			// The welcome entry is added only after the last page, on the News tab of the main
			// app, with no keyword and outside SDK mode. Its id is Integer.MAX_VALUE and its
			// compare key is only that id.
			if (!hasNextPage && ctx.getPackageName().equals("com.leaf.app") && currentTab == Tab.News && __getText(R.id.filterKeywordET).trim().length() == 0 && !LeafAppSDKManager.getIsSdkMode()) {
				DbAnnouncement cItem = new DbAnnouncement();
				cItem.title = String.format(getString(R.string.welcome_to_x), getString(R.string.app_name_full));
				cItem.announcementid = Integer.MAX_VALUE;
				cItem.sent = 1;
				cItem.newstype = "news";
				cItem.read = 1;
				arr.add(cItem);
				String compareKey = cItem.announcementid + "";
				keysArr.add(compareKey);
			}
			// Concatenated compare keys act as a change check. If the row count or any listed
			// field differs, the list is replaced, or appended to when loading a next page.
			// Otherwise the adapter is not notified, which avoids redrawing when nothing changed.
			if (arr.size() != announcementArray.size() || calculateHash(keysArr).equals(calculateHash(announcementKeyCompareArray)) == false) {
				if (isNextPage == false) {
					announcementArray.clear();
				}
				announcementArray.addAll(arr);
				changed = true;
				announcementKeyCompareArray = keysArr;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (changed == true) {
			itemArrayAdapter.notifyDataSetChanged();
		}

		refreshTabUnreadCount();
	}

	private String calculateHash(ArrayList<String> keysArr) {
		StringBuilder s = new StringBuilder();
		if (keysArr != null) {
			for (int i = 0; i < keysArr.size(); i++) {
				s.append(keysArr.get(i));
			}
		}
		return s.toString();
	}

	private String getSqlQueryExtraWhere(Tab forTab) {
		String res = "";
		if (currentGroupId > 0) {
			res = "AND a.togroupid = " + currentGroupId + " ";
		}
		if (forTab == Tab.Feedback) {
			res += "AND (a.newstype IN ('feedback', 'violation', 'inspection', 'report_submission') OR a.is_feedback_module = 1) ";
		} else {
			// Non-feedback tabs match newstype to the lowercased enum name, giving "news" or
			// "notice". Renaming a Tab constant changes the query.
			res += "AND a.newstype = '" + DB.escapeSql(forTab.toString().toLowerCase()) + "' ";
		}

		// A specific news type is ANDed on top of the tab condition, so on the News or Notice tab
		// any other type yields an empty list.
		if (specificNewsType != null && specificNewsType.length() > 0) {
			res += "AND a.newstype = '" + DB.escapeSql(specificNewsType) + "' ";
		}
		return res;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cancel notifications related to news:
		NotifyManager.cancel(ctx, "newannouncement");
		NotifyManager.cancel(ctx, "newfeedback");
		NotifyManager.cancel(ctx, "newnotice");

		// The list is reloaded only when resumeCount exceeds 1.
		if (resumeCount > 1) {
			__showWindowTitleLoading(false);
			refreshList(false, true);
		}
		refreshTabUnreadCount();
	}

	private void refreshTabUnreadCount() {
		ArrayList<Tab> tabs = new ArrayList<>();
		ArrayList<TextView> tabViews = new ArrayList<>();
		tabs.add(Tab.News);
		tabViews.add((TextView) findViewById(R.id.newstab));
		tabs.add(Tab.Notice);
		tabViews.add((TextView) findViewById(R.id.noticetab));
		tabs.add(Tab.Feedback);
		tabViews.add((TextView) findViewById(R.id.feedbacktab));
		DB db = DB.getInstance(ctx);
		try {
			db.beginTransaction();
			for (int i = 0; i < tabs.size(); i++) {
				Tab oneTab = tabs.get(i);
				int unreadCount = 0;
				String newstypeWhere = "";
				if (oneTab == Tab.Notice) {
					newstypeWhere = "AND a.notice_touserid = '" + Settings.userid + "'";
				}
				// The LEFT JOIN gives one row per chat message, so DISTINCT counts each
				// announcement once. An announcement counts as unread if it is unsent, unread, or
				// has an unread chat.
				Cursor cursor = db.rawQuery(
						"SELECT COUNT(DISTINCT a.announcementid) as cnt" +
								" FROM announcements a" +
								" LEFT JOIN announcement_chats c ON a.announcementid = c.announcementid" +
								" WHERE a.deleted = 0 AND (a.sent = 0 OR a.read = 0 OR c.read = 0) " +
								getSqlQueryExtraWhere(oneTab) +
								" " +
								newstypeWhere);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						unreadCount = cursor.getInt(0);
						cursor.moveToNext();
					}
				}
				cursor.close();
				TextView tv = tabViews.get(i);
				String text = tv.getText().toString();
				// Any earlier " (n)" suffix is stripped before the new count is appended, e.g.
				// "News (3)" becomes "News (5)". A label that itself contains " (" would be cut at
				// that point.
				if (text.contains(" (")) {
					text = text.substring(0, text.indexOf(" ("));
				}
				String countText = (unreadCount > 0) ? (" (" + unreadCount + ")") : "";
				text += countText;
				tv.setText(text);
				if (countText.length() > 0) {
					LeafUI.textviewSetRelativeSize(tv, countText, 0.65f);
					LeafUI.textviewSetColor(tv, countText, Color.RED);
					LeafUI.textviewMakeSuperscript(tv, countText);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onNotified(String action, JSONObject data) {
		__showWindowTitleLoading(false);
		// A new announcement reloads the list only while this window is active.
		if (windowActive && action.equals("newannouncement")) {
			refreshList(false, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;
		// While a keyword is active, back clears it instead of leaving the screen.
		if (findViewById(R.id.clearFilterKeywordImg).getVisibility() == View.VISIBLE) {
			findViewById(R.id.clearFilterKeywordImg).performClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
