/*
 * Manages one of two right-hand slide-out menus in a LeafActivity: it keeps an ordered list of
 * RightSideMenuItem entries and rebuilds the menu's LinearLayout from them in updateMenu. A menu
 * is opened or closed by moving its ScrollView's right margin between minus the menu width in
 * pixels and zero. Both menus share two cancel overlays, which become visible with a tap-to-hide
 * listener when a menu opens and are hidden when one closes. Only the instance built with nth 1
 * sets both scroll views' width and starting margin and wires the edge drag handle. Static helpers
 * show or hide a menu by view id or number without an instance, animating the margin change when
 * F.api11above() is true and otherwise recycling and regenerating image views.
 */
package com.leaf.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.RightSideMenuItem;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;

import java.util.ArrayList;

public class RightSideMenu {
	
	/**
	 * A null title makes init fall back to the R.string.actions text; any nth other than 1 selects
	 * menu 2.
	 */
	public RightSideMenu(int nth, LeafActivity ctx) {
		this.init(nth, ctx, null);
	}
	
	/**
	 * View ids chosen from nth in init: the ScrollView that slides, and the LinearLayout inside it
	 * that updateMenu fills.
	 */
	private int svResID, parentResID;

	public RightSideMenu(int nth, LeafActivity ctx, int titleResId) {
		this.init(nth, ctx, ctx.getString(titleResId));
	}
	
	public RightSideMenu(int nth, LeafActivity ctx, String title) {
		this.init(nth, ctx, title);;
	}
	
	/**
	 * Menu width in dp; callers convert it to pixels, and its negative is the right margin that
	 * marks a menu as fully hidden.
	 */
	public static int getWidthDp(Context ctx) {
		if (LeafUI.isTablet(ctx)) return 290;
		return 220;
	}
	
	public void init(int nth, LeafActivity ctx, String title) {
		this.ctx = ctx;
		this.title = title;
		
		// Only null is replaced; an empty title stays empty, and updateMenu then adds no header.
		if (this.title == null)
			this.title = ctx.getString(R.string.actions);
		
		svResID = (nth == 1) ? R.id.rightsidemenu1_sv : R.id.rightsidemenu2_sv;
		parentResID = (nth == 1) ? R.id.rightsidemenu1LL : R.id.rightsidemenu2LL;
		
		// Menu 1's setup also sizes and parks menu 2, so both start hidden at the same width.
		if (nth == 1) {
			final ScrollView rightsidemenu = (ScrollView)this.ctx.findViewById(R.id.rightsidemenu1_sv);
			final ViewGroup rightsidemenu_cancel = (ViewGroup) this.ctx.findViewById(R.id.rightsidemenu_cancel),
							rightsidemenu_cancel2 = (ViewGroup) this.ctx.findViewById(R.id.rightsidemenu_cancel2);
			final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rightsidemenu.getLayoutParams();
			final int rdp220 = LeafUI.convertDpToPx(ctx, getWidthDp(this.ctx));
			
			rlp.width = rdp220;
			rlp.rightMargin = -rdp220;
			
			RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) ((ScrollView)this.ctx.findViewById(R.id.rightsidemenu2_sv)).getLayoutParams();
			rlp2.width = rdp220;
			rlp2.rightMargin = -rdp220;
					
			// Dragging the edge handle slides the first menu in; releasing either opens or closes it
			ctx.findViewById(R.id.root).findViewById(R.id.sidemenu_rightdrag).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Example with a 440 px width: a touch at x -100 gives max(-100, -440) = -100,
					// negated to 100, so the margin becomes -340 and 100 px of menu show; any x
					// below -440 clamps to margin 0, fully open, and a positive x pushes the menu
					// further off screen.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						float cx = event.getX();
						int ww = -rdp220;
						int finalx = (int) Math.max(cx, ww);
						finalx = -finalx;
						int originalx = -rdp220;
						
						rlp.rightMargin = originalx + finalx;
						rightsidemenu.setLayoutParams(rlp);
						
						// The cancel overlays appear only once more than 10 px of the menu are
						// pulled out.
						if (finalx > 10) {
							rightsidemenu_cancel.setVisibility(View.VISIBLE);
							rightsidemenu_cancel2.setVisibility(View.VISIBLE);
						} else {
							rightsidemenu_cancel.setVisibility(View.GONE);
							rightsidemenu_cancel2.setVisibility(View.GONE);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// On release the menu opens only if dragged at least a third of its width:
						// with 440 px the cut is 146, so x -100 hides it and x -200 opens menu 1.
						if ((-event.getX()) < (rdp220/3))
							RightSideMenu.this.ctx.__hideRightSideMenu();
						else RightSideMenu._showNth(RightSideMenu.this.ctx, 1);
					}
					return false;
				}});
		}
	}
	
	/**
	 * Items with a null tag never match, so a null argument returns false.
	 */
	public boolean containsItemWithTag(String tag)
	{
		for (RightSideMenuItem itm: items) {
			if (itm.tag != null && itm.tag.equals(tag)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Calls equals on each item's title, so every item needs a non-null title; a null argument
	 * matches nothing.
	 */
	public boolean containsItemWithTitle(String title)
	{
		for (RightSideMenuItem itm: items) {
			if (itm.title.equals(title)) {
				return true;
			}
		}
		
		return false;
	}

	private String title = null;
	private LeafActivity ctx = null;
	/**
	 * Replaced wholesale by removeAllItems, so a reference taken earlier keeps the old list;
	 * changes reach the screen only through updateMenu.
	 */
	public ArrayList<RightSideMenuItem> items = new ArrayList<RightSideMenuItem>();

	public void addItem(RightSideMenuItem di) {
		items.add(di);
	}
	/**
	 * An index outside 0..size makes ArrayList.add throw, and the item is appended instead: with 3
	 * items, index 7 puts it at position 3.
	 */
	public void addItemToIndex(RightSideMenuItem di, int index)
	{
		try {
			items.add(index, di);
		} catch (Exception e) {
			items.add(di);
		}
	}
	public void addItemToTop(RightSideMenuItem di)
	{
		items.add(0, di);
	}

	public void removeItem(String _title) {
		int cc = 0;
		for (RightSideMenuItem itm:items) {
			if (itm.title.equals(_title)) {
				// Breaking right after the removal keeps the for-each loop from raising
				// ConcurrentModificationException; only the first matching title is removed.
				items.remove(cc);
				break;
			}
			
			cc++;
		}
	}
	
	public void removeItemsWithTag(String _tag)
	{
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// would break the iteration.
		ArrayList<RightSideMenuItem> dis = new ArrayList<RightSideMenuItem>();
		for (RightSideMenuItem i: items) {
			if (i.tag != null) {
				if (i.tag.equals(_tag)) {
					dis.add(i);
				}
			}
		}
		
		if (dis.size() > 0) {
			for (RightSideMenuItem i: dis) {
				items.remove(i);
			}
		}
	}
	
	public void toggle() {
		int diff_from_width;
		
		// Picks the other menu's id so that menu can be closed instantly, without animation.
		if (this.svResID == R.id.rightsidemenu1_sv)
			diff_from_width = R.id.rightsidemenu2_sv;
		else diff_from_width = R.id.rightsidemenu1_sv;
		
		// Push the other right-side menu fully off screen first
		final View view = this.ctx.findViewById(diff_from_width);
		if (view == null) return;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.rightMargin = -LeafUI.convertDpToPx(this.ctx, getWidthDp(this.ctx));
		this.ctx.findViewById(diff_from_width).setLayoutParams(lp);
		
		// A half-dragged menu has a nonzero margin and counts as closed, so toggle opens it fully.
		if (!this.isShowing()) {
			this.ctx.__showSideMenu(false, false);
			this.show();
		} else {
			this.hide();
		}
	}

	/**
	 * Open means a right margin of exactly 0; any drag position in between reports false.
	 */
	public boolean isShowing() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.ctx.findViewById(this.svResID).getLayoutParams();
		if (layoutParams.rightMargin == 0) return true;
		return false;
	}

	public void show() {
		RightSideMenu._show(this.ctx, this.svResID);
	}
	public static void _showNth(final LeafActivity ctx, int nth) {
		RightSideMenu._show(ctx, (nth == 1) ? R.id.rightsidemenu1_sv : R.id.rightsidemenu2_sv);
	}
	public static void _show(final LeafActivity ctx, final int resid) {
		if (ctx == null) return;
		
		final View view = ctx.findViewById(resid);
		if (view == null) return;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				
		if (!F.api11above()) {
			layoutParams.rightMargin = 0;
			view.setLayoutParams(layoutParams);
		} else {
			// The view jumps to margin 0 and the animation starts it offset by its old distance:
			// from margin -440 the delta is 440, so it slides from 440 px right back into place
			// over 350 ms.
			int fromRightDelta = 0;
			fromRightDelta = Math.abs(fromRightDelta - layoutParams.rightMargin);
			
			layoutParams.rightMargin = 0;
			view.setLayoutParams(layoutParams);
			
			TranslateAnimation anim = new TranslateAnimation(fromRightDelta, 0, 0, 0);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(350);
			
			view.clearAnimation();
			view.startAnimation(anim);
		}
		
		ctx.findViewById(R.id.rightsidemenu_cancel).setVisibility(View.VISIBLE);
		ctx.findViewById(R.id.rightsidemenu_cancel2).setVisibility(View.VISIBLE);
		
		// One listener serves both overlays; a tap on either hides the menu and detaches the
		// listener from both.
		View.OnClickListener o = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.__hideRightSideMenu();
				ctx.findViewById(R.id.rightsidemenu_cancel).setOnClickListener(null);
				ctx.findViewById(R.id.rightsidemenu_cancel2).setOnClickListener(null);
			}
		};
		
		ctx.findViewById(R.id.rightsidemenu_cancel).setOnClickListener(o);
		ctx.findViewById(R.id.rightsidemenu_cancel2).setOnClickListener(o);
		
		RightSideMenu.regen_imageviews(ctx, resid);
	}
	public static void regen_imageviews_nth(Activity ctx, int nth)
	{
		RightSideMenu.regen_imageviews(ctx, (nth == 1) ? R.id.rightsidemenu1_sv : R.id.rightsidemenu2_sv);
	}
	/**
	 * Acts only when F.api11above() is false, regenerating each MyImageView inside the given view
	 * and undoing the recycle done in _hide under the same condition.
	 */
	public static void regen_imageviews(Activity ctx, int resid) {
		if (!F.api11above()) {
			ArrayList<View> viewList = LeafUI.getViewsByClass(
					(ViewGroup)ctx.findViewById(resid), MyImageView.class);
			if (viewList.size() > 0) {
				for (View view:viewList)
					((MyImageView)view).regenerate();
			}
		}
	}

	public void hide() {
		RightSideMenu._hide(this.ctx, this.svResID);
	}
	public void hide(boolean animated)
	{
		RightSideMenu._hide(this.ctx, this.svResID, animated);
	}
	
	public static void _hideAll(Activity ctx, boolean animated) {
		RightSideMenu._hide(ctx, R.id.rightsidemenu1_sv, animated);
		RightSideMenu._hide(ctx, R.id.rightsidemenu2_sv, animated);
	}
	public static void _hide(final Activity ctx, final int resid) {
		RightSideMenu._hide(ctx, resid, true);
	}
	public static void _hide(final Activity ctx, final int resid, boolean animated) {
		if (ctx == null) return;
		
		final View view = ctx.findViewById(resid);
		if (view == null) return;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				
		int offset = LeafUI.convertDpToPx(ctx, getWidthDp(ctx));
		// An already closed menu returns here without touching the shared overlays, so hiding it
		// leaves the other menu's overlays as they are.
		if (layoutParams.rightMargin == -offset) { return; }
		
		if (animated && F.api11above()) {
			// Negative distance still to travel: from margin 0 with a 440 px offset it is -440,
			// from a half-dragged -100 it is -340; the view is placed hidden and animated from
			// that far left back to rest.
			int fromRightDelta = -Math.abs(-(offset) - layoutParams.rightMargin);
			
			layoutParams.rightMargin = -offset;
			view.setLayoutParams(layoutParams);
			
			TranslateAnimation anim = new TranslateAnimation(fromRightDelta, 0, 0, 0);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(350);
			
			view.clearAnimation();
			view.startAnimation(anim);
		} else {
			layoutParams.rightMargin = -offset;
			view.setLayoutParams(layoutParams);
		}
		
		// The overlays are shared by both menus, so closing either one clears them.
		ctx.findViewById(R.id.rightsidemenu_cancel).setVisibility(View.GONE);
		ctx.findViewById(R.id.rightsidemenu_cancel).setOnClickListener(null);
		ctx.findViewById(R.id.rightsidemenu_cancel2).setVisibility(View.GONE);
		ctx.findViewById(R.id.rightsidemenu_cancel2).setOnClickListener(null);
		
		if (!F.api11above()) {
			ArrayList<View> viewList = LeafUI.getViewsByClass(
					(ViewGroup)ctx.findViewById(resid), MyImageView.class);
			if (viewList.size() > 0) {
				for (View view2:viewList)
					((MyImageView)view2).recycle();
			}
		}
	}

	/**
	 * Replaces the first title match in place; set keeps the list size, so the loop is unaffected,
	 * and no match leaves the list unchanged.
	 */
	public void replaceItem(String _title, RightSideMenuItem di) {
		int cc = 0;
		
		for (RightSideMenuItem itm:items) {
			if (itm.title.equals(_title)) {
				items.set(cc, di);
				break;
			}
			
			cc++;
		}
	}

	/**
	 * Returns the first item whose title equals the argument, or null.
	 */
	public RightSideMenuItem getItem(String _titleResID) {
		for (RightSideMenuItem itm:items) {
			if (itm.title.equals(_titleResID)) {
				return itm;
			}
		}
		
		return null;
	}

	public void removeAllItems() {
		this.items = new ArrayList<RightSideMenuItem>();
	}
	
	/**
	 * Gathers tagged matches first, then removes them, giving the same result as
	 * removeItemsWithTag.
	 */
	public void removeAllItemsWithTag(String tag) {
		ArrayList<RightSideMenuItem> itemsToRemove = new ArrayList<RightSideMenuItem>();
		
		for (RightSideMenuItem item:this.items) {
			if (item.tag != null && item.tag.equals(tag)) {
				itemsToRemove.add(item);
			}
		}
		
		for (RightSideMenuItem item:itemsToRemove) {
			this.items.remove(item);
		}
	}

	/**
	 * Counts child views of the menu layout that carry a non-null view tag; 0 when the layout is
	 * missing or empty.
	 */
	public int getManuallyAddedItemCount() {
		LinearLayout ll = (LinearLayout)ctx.findViewById(parentResID);
		if (ll == null) return 0;
		if (ll.getChildCount() > 0) {
			int c = 0;
			for (int i = 0; i < ll.getChildCount(); i++) {
				if (ll.getChildAt(i).getTag() != null) {
					c++;
				}
			}
			return c;
		} else return 0;
	}
	
	public void updateMenu() { updateMenu(false); }
	
	/**
	 * Incremented on each rebuild and passed to every item's toView.
	 */
	private int updateCount = 0;
	public void updateMenu(boolean regennow) {
		updateCount++;
		
		LinearLayout ll = null;
		View inflatedView = null;
		
		ll = (LinearLayout)ctx.findViewById(parentResID);
		if (ll == null) return;
		
		// The layout is cleared and fully rebuilt: the header first, then the items in list order.
		ll.removeAllViews();
		
		if (title != null && title.length() > 0) {
	        inflatedView = LayoutInflater.from(ctx.getBaseContext()).inflate(
					R.layout.infl_darkgray_title_textview, ll, false);
	        
	        TextView textView = (TextView)inflatedView.findViewById(R.id.text);
	        textView.setText(title);
			ll.addView(inflatedView);
		}
		
		for (RightSideMenuItem item: items) {
			inflatedView = item.toView(ctx, ll, updateCount);
			ll.addView(inflatedView);
		}
		
		// Regenerates image views inside the item layout, only when regennow is true and
		// F.api11above() is false.
		if (regennow) regen_imageviews(ctx, this.parentResID);
	}
	
}
