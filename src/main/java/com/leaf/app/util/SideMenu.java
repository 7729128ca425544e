/*
 * Builds the rows from items in one pass, giving each a listener from open() that hides the menu
 * and then starts or reorders the target screen. It then fills in the name and the chat count. It
 * reads views the activity has already inflated, so it must be created after the content view is
 * set. Two menus share only landscapeMenuLastYPos: one screen saves it with
 * saveLandscapeScrollPosition and the next reads it back in restoreLandscapeScrollPosition.
 */
package com.leaf.app.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.leaf.app.WelcomeActivity;
import com.leaf.app.chat.ChatListActivity;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.SideMenuItem;
import com.leaf.app.settings.SettingsActivity;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import java.util.ArrayList;

/**
 * The left slide-in menu of a LeafActivity (views in infl_window_title): the user's photo and
 * name on top, opening the user's wall, then one row per main screen. On tablets in landscape it
 * is always shown, and its scroll position is carried from screen to screen.
 */
public class SideMenu {
	/**
	 * -1 means nothing has been saved yet, and restore skips any negative value. It is static so
	 * it outlives one screen's menu.
	 */
	public static int landscapeMenuLastYPos = -1;

	private LeafActivity ctx;
	/**
	 * items and itemViews are filled together, so index i in one matches index i in the other;
	 * refreshMenuIndicator relies on this.
	 */
	private ArrayList<SideMenuItem> items = new ArrayList<SideMenuItem>();
	private ArrayList<View> itemViews = new ArrayList<View>();
	/**
	 * Kept separately so its count can be set without searching items.
	 */
	private SideMenuItem chatItem;

	public SideMenu(LeafActivity ctx) {
		this.ctx = ctx;

		items.add(new SideMenuItem(R.string.home, SideMenuItem.TypeNormal, R.drawable.icon_house, open(WelcomeActivity.class), null));
		chatItem = new SideMenuItem(R.string.chat, SideMenuItem.TypeRightIndicator, R.drawable.icon_chat, open(ChatListActivity.class), null);
		items.add(chatItem);
		items.add(new SideMenuItem(R.string.iwantto, SideMenuItem.TypeNormal, R.drawable.iwantto_yellow, open(IWantToActivity.class), null));
		items.add(new SideMenuItem(R.string.settings, SideMenuItem.TypeNormal, R.drawable.gear, open(SettingsActivity.class), null));

		ctx.findViewById(R.id.sidemenu_profilephotoRL).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			F.openUserWallActivity(SideMenu.this.ctx, Settings.userid);
		}});

		LinearLayout ll = (LinearLayout) ctx.findViewById(R.id.sidemenuLL);
		for (SideMenuItem item : items) {
			// Inflated with attachToRoot false so that it gets ll's layout params, then added
			// explicitly below.
			View v = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_side_menu_item, ll, false);
			((TextView) v.findViewById(R.id.text)).setText(item.titleResID);
			((MyImageView) v.findViewById(R.id.img)).setupResourcePhoto(item.imageResID);
			v.setOnClickListener(item.clicked);
			ll.addView(v);
			itemViews.add(v);
		}

		updateSideMenuUIIfNeeded();
		refreshMenuIndicator();
	}

	private View.OnClickListener open(final Class<?> cls) {
		return new View.OnClickListener() { public void onClick(View v) {
			// The menu is hidden first, even when the row opens the screen already shown.
			ctx.__showSideMenu(false, true);
			// The screen showing this menu is already what the row opens.
			if (cls.isInstance(ctx)) return;
			Intent intent = new Intent(ctx, cls);
			// REORDER_TO_FRONT brings an existing instance of the screen forward instead of
			// stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			ctx.startActivity(intent);
		}};
	}

	public static int getWidthDp(Context ctx) {
		if (LeafUI.isTablet(ctx)) return 290;
		return 250;
	}

	/**
	 * Shows the current name; it may have changed on another screen.
	 */
	public void updateSideMenuUIIfNeeded() {
		TextView nickname = (TextView) ctx.findViewById(R.id.sidemenu_nickname);
		// setText is called only when the name differs.
		if (!nickname.getText().toString().equals(Settings.name)) nickname.setText(Settings.name);
	}

	public void refreshProfilePhotoIfNeeded() {
		MyImageView photo = (MyImageView) ctx.findViewById(R.id.sidemenu_profilephoto);
		// Loads the photo only while the view is not showing an image.
		if (!photo.isShowingImage) photo.setupProfilePhoto(Settings.userid);
	}

	/**
	 * The chat row shows the number of unread chats, hidden at 0.
	 */
	public void refreshMenuIndicator() {
		chatItem.setIndicatorNum(NotifyManager.getNotificationCountResult(ctx, 0).totalChatCount);
		for (int i = 0; i < items.size(); i++) {
			TextView indi = (TextView) itemViews.get(i).findViewById(R.id.indi);
			// Only the chat row can show a number. For example, a count of 3 shows "3"; a count of
			// 0 hides it. TypeNormal rows always stay GONE.
			boolean show = items.get(i).type == SideMenuItem.TypeRightIndicator && items.get(i).indicatorNum > 0;
			indi.setVisibility(show ? View.VISIBLE : View.GONE);
			indi.setText("" + items.get(i).indicatorNum);
		}
	}

	public void saveLandscapeScrollPosition() {
		ScrollView sv = (ScrollView) ctx.findViewById(R.id.sidemenu_sv);
		// Stored only for the always-shown menu; otherwise the last saved value stays.
		if (isAlwaysShown(sv)) landscapeMenuLastYPos = sv.getScrollY();
	}

	public void restoreLandscapeScrollPosition() {
		final ScrollView sv = (ScrollView) ctx.findViewById(R.id.sidemenu_sv);
		if (isAlwaysShown(sv) && landscapeMenuLastYPos >= 0) {
			// Posted so the scroll runs after the pending layout, when the content has its height.
			sv.post(new Runnable() { public void run() {
				sv.scrollTo(0, landscapeMenuLastYPos);
			}});
		}
	}

	private boolean isAlwaysShown(ScrollView sv) {
		// Null-safe: a missing scroll view or tag counts as not always shown.
		return sv != null && sv.getTag() != null && sv.getTag().toString().equals("alwaysshown");
	}
}
