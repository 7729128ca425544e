/*
 * Shows a full-width dialog built from the local sticker_set and sticker tables: a strip with one
 * tab icon per set, and a grid holding the stickers of the chosen set. show() sizes the window and
 * builds the tabs from the database. Until the chat helper's flag records a successful refresh,
 * show() also posts a refresh request, and its response rewrites both tables and rebuilds the UI.
 * Clicking a tab fills the grid through loadStickerSet, which saves the set's md5 in shared
 * preferences so that tab opens first next time. A sticker is sent only on its second click, and
 * currentSetMd5 and loadedSetIds decide when a rebuild or reload is skipped.
 */
package com.leaf.app.chat;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafDialog;
import com.leaf.app.util.API;
import com.leaf.app.util.API.APIResponse;
import com.leaf.app.util.API.APIResponseHandler;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.GifMovieView;
import com.leaf.common.view.MyScrollView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectStickerDialog extends LeafDialog {
	/**
	 * Shared-preference key for the md5 of the last opened set; buildUI clicks that tab when it is
	 * still present.
	 */
	private final static String PREF_LAST_STICKER_SET = "last_sticker_set_md5";
	private int dp50;
	private int dpPadding;
	/**
	 * Starts at 110dp and is recomputed once in buildUI so that each row of stickers fills the
	 * window width exactly.
	 */
	private int stickerWidth;
	private int itemsPerRow; // == 0 means not set yet.
	private BaseChatActivity ctx;
	
	// When currentSetMd5 == "", means nothing loaded.
	private String currentSetMd5 = "";
	
	// A string of set ids separated by comma
	private String loadedSetIds = "";
	
	public SelectStickerDialog(BaseChatActivity c) {
		super(c);
		ctx = c;
		dp50 = LeafUI.convertDpToPx(c, 50);
		dpPadding = LeafUI.convertDpToPx(ctx, 8);
		stickerWidth = LeafUI.convertDpToPx(ctx, 110);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.layout_sticker);
	}
	
	@Override
	public void show() {
		super.show();
		// Sizing runs after super.show() and before buildUI, because buildUI reads the window's
		// width attribute to work out itemsPerRow.
		LeafUI.makeDialogFullWidthHeight(ctx, this, LeafUI.convertDpToPx(ctx, 20), (int) (LeafUI.getScreenHeight(ctx) * 0.35 / 2));
		
		buildUI(true);
		
		// The flag is set only by a successful response, so a failed refresh is tried again the
		// next time the dialog is shown.
		if (!ctx.chatHelper.refreshedStickerAPI)
			refreshStickerAPI();
	}
	
	/**
	 * With firstload true, the saved state and both layouts are cleared, forcing a full rebuild;
	 * with false, the tabs are rebuilt only when the list of set ids has changed.
	 */
	private void buildUI(boolean firstload) {
		SharedPreferences prefs = F.getDefaultSharedPreferences(ctx);
		String lastSetMd5 = prefs.getString(PREF_LAST_STICKER_SET, "");
		
		if (itemsPerRow == 0) {
			float wi = getWindow().getAttributes().width;
			// Example at density 3: a 1080px window with 330px stickers and 24px padding per side
			// gives round(1080/378) = 3 per row, so stickerWidth becomes 1080/3 - 48 = 312px.
			itemsPerRow = Math.round(wi / (stickerWidth + dpPadding + dpPadding));
			stickerWidth = Math.round(wi / itemsPerRow - dpPadding - dpPadding);
		}
		
		LinearLayout setLayout = (LinearLayout) findViewById(R.id.setLL);
		if (firstload) {
			currentSetMd5 = "";
			loadedSetIds = "";
			setLayout.removeAllViews();
			((LinearLayout) findViewById(R.id.stickerLL)).removeAllViews();
		}
		
		boolean noSet = true;
		View tabToClick = null, firstTab = null;
		
		DB db = DB.getInstance(ctx);
		Cursor cursor;
		
		try {
			db.beginTransaction(false);
	    	
	    	cursor = db.rawQuery("SELECT * FROM sticker_set");
	    	if (cursor.getCount() > 0) {
	    		ArrayList<String> ids = new ArrayList<String>();
	    		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
	    			ids.add(cursor.getInt(cursor.getColumnIndex("sticker_setid")) + "");
	    		}
	    		
	    		// Equal joined ids mean the tab strip already matches the table, so the method
	    		// returns early and skips the tab click and the dismiss check; the transaction
	    		// still ends in finally, but it is not marked successful.
	    		if (loadedSetIds == null || !LeafUtility.joinList(ids).equals(loadedSetIds)) {// Only load sticker if something has changed
		    		setLayout.removeAllViews();
		    		loadedSetIds = LeafUtility.joinList(ids);
		    		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
		    			final int setid = cursor.getInt(cursor.getColumnIndex("sticker_setid"));
		    			final String setmd5 = cursor.getString(cursor.getColumnIndex("md5"));
		    			// First sticker of that set as tabimage
		    			Cursor cursor2 = db.rawQuery("SELECT * FROM sticker WHERE sticker_setid = " + setid);
		    			if (cursor2.getCount() > 0) {
		    				String stickerServerFolder = ctx.getString(R.string.appspecific_cloud_api_url) + "sticker/get-sticker.php?userid=" + Settings.userid
								+ "&sessionid=" + Settings.sessionid + "&set=" + setmd5 + "&sticker=";
							File folder = new File(F.STICKER_FOLDER_PATH + setmd5 + "/");
							cursor2.moveToFirst();
							String fn = cursor2.getString(cursor2.getColumnIndex("filename"));
							MyImageView iv = new MyImageView(ctx);
							File file = new File(folder, fn);
							// Stickers not yet on disk first show the white placeholder at half of
							// 50dp.
							if (!file.exists())
								iv.setImageBitmap(LeafUI.decodeSampledBitmapFromResource(ctx.getResources(), R.drawable.icon_sticker_white, dp50/2, dp50/2));
							iv.setupUrlPhoto_LocalOnly(stickerServerFolder + fn, R.drawable.icon_sticker_white, file, dp50, dp50);
							iv.setLayoutParams(new LayoutParams(dp50, dp50));
							iv.setScaleType(ScaleType.CENTER_INSIDE);
							iv.setAdjustViewBounds(true);
							iv.setPadding(dpPadding, dpPadding, dpPadding, dpPadding);
							// loadStickerSet finds every tab by this tag to reset their
							// backgrounds before highlighting the clicked one.
							iv.setTag("tabtitle");
							setLayout.addView(iv);
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadStickerSet(v, setmd5);
								}
							});
							if (firstTab == null)
								firstTab = iv;
							// The tab of the last opened set is preferred; if that set is gone,
							// the first tab is clicked instead.
							if (tabToClick == null && lastSetMd5.length() > 0 && lastSetMd5.equals(setmd5))
								tabToClick = iv;
							noSet = false;
		    			}
		    			cursor2.close();
		    		}
	    		} else {
	    			// Nothing has changed, keep the current UI
	    			cursor.close();
	    			return;
	    		}
	    	}
	    	cursor.close();
	    	db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
    	
    	// The progress bar stays visible until the refresh response hides it.
    	if (noSet) {
    		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    	}
    	
    	if (tabToClick == null && firstTab != null)
    		tabToClick = firstTab;
		// performClick runs loadStickerSet, which sets currentSetMd5 only if the chosen set has
		// stickers.
		if (tabToClick != null)
			tabToClick.performClick();
		
		// On a refresh where no sticker set could be loaded, close the dialog.
		if (!firstload && currentSetMd5.length() == 0)
			dismiss();
	}
	
	/**
	 * Clicking the tab of the set already shown does nothing, which also keeps the grid's scroll
	 * position.
	 */
	private void loadStickerSet(View tabtitlell, String setmd5) {
		if (setmd5.equals(currentSetMd5))
			return;
		
		SharedPreferences prefs = F.getDefaultSharedPreferences(ctx);
		prefs.edit().putString(PREF_LAST_STICKER_SET, setmd5).apply();
		
		LinearLayout setLayout = (LinearLayout) findViewById(R.id.setLL);
		ArrayList<View> tmpArr = LeafUI.getViewsByTag(setLayout, "tabtitle");
		if (tmpArr.size() > 0)
			for (View v: tmpArr)
				v.setBackgroundColor(Color.TRANSPARENT);
		tabtitlell.setBackgroundColor(Color.WHITE);
		
		LinearLayout holderll = (LinearLayout) findViewById(R.id.stickerLL);
		holderll.removeAllViews();
		
		MyScrollView sv = (MyScrollView) findViewById(R.id.SV);
		sv.setHideNonVisibleImages(true);
		sv.scrollToTop();
		
		DB db = DB.getInstance(ctx);
		LinearLayout innerll;
		try {
			db.beginTransaction(false);
			Cursor cursor = db.rawQuery("SELECT s.* FROM sticker s, sticker_set st " +
	    			"WHERE s.sticker_setid = st.sticker_setid " +
	    			"AND st.md5 = '" + DB.escapeSql(setmd5) + "'");
			if (cursor.getCount() > 0) {
				// currentSetMd5 changes only when the set has stickers, so an empty set leaves the
				// previous value and an empty grid.
				currentSetMd5 = setmd5;
				// All row layouts are created first; for example, 7 stickers at 3 per row give
				// ceil(7/3) = 3 rows, and the last holds one sticker.
				int rows = (int) Math.ceil((float) cursor.getCount() / itemsPerRow);
				for (int i = 0; i < rows; i++) {
					innerll = new LinearLayout(ctx);
					innerll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					innerll.setOrientation(LinearLayout.HORIZONTAL);
					holderll.addView(innerll);
				}
				
				String stickerServerFolder = ctx.getString(R.string.appspecific_cloud_api_url) + "sticker/get-sticker.php?userid=" + Settings.userid + "&sessionid=" + Settings.sessionid + "&set=" + currentSetMd5 + "&sticker=";
				final File folder = new File(F.STICKER_FOLDER_PATH + currentSetMd5 + "/");
				
				// cellCount counts the stickers placed in the current row; once it reaches
				// itemsPerRow, filling moves on to the next row layout.
				int cellCount = 0;
				int innerllIdx = 0;
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					final String fn = cursor.getString(cursor.getColumnIndex("filename"));
					innerll = (LinearLayout) holderll.getChildAt(innerllIdx);
					if (innerll != null) {
						final File file = new File(folder, fn);
						// Files ending in .gif get an animated view, and every other file gets an
						// image view with a grey placeholder.
						if (fn.endsWith(".gif")) {
							GifMovieView gifView = new GifMovieView(ctx);
							gifView.setLayoutParams(new LinearLayout.LayoutParams(stickerWidth, stickerWidth));
							gifView.setPadding(dpPadding, dpPadding, dpPadding, dpPadding);
							gifView.setMovieFile(ctx, file, stickerServerFolder + fn);
							gifView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									stickerOnCick(v, file);
								}
							});
							innerll.addView(gifView);
						} else {
							MyImageView iv = new MyImageView(ctx);
							iv.setLayoutParams(new LinearLayout.LayoutParams(stickerWidth, stickerWidth));
							iv.setPadding(dpPadding, dpPadding, dpPadding, dpPadding);
							iv.checkScrollViewPositionBeforeFirstRegen(sv);
							if (!file.exists()) {
								iv.setImageBitmap(LeafUI.decodeSampledBitmapFromResource(ctx.getResources(), R.drawable.icon_sticker_grey, dp50/2, dp50/2));
							}
							iv.setupUrlPhoto_LocalOnly(stickerServerFolder + fn, R.drawable.icon_sticker_grey, file, stickerWidth, stickerWidth);
							iv.setScaleType(ScaleType.CENTER_INSIDE);
							iv.setAdjustViewBounds(true);
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									stickerOnCick(v, file);
								}
							});
							innerll.addView(iv);
						}
						
						cellCount++;
						if (cellCount >= itemsPerRow) {
							cellCount = 0;
							innerllIdx++;
						}
					}
				}
			}
			cursor.close();
	    	db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Selection is two-step through the view tag: a first click highlights the sticker, and a
	 * click on an already tagged view sends it; stickers whose file is missing ignore clicks.
	 */
	private void stickerOnCick(View v, File file) {
		if (file == null || !file.exists())
			return;
		LinearLayout holderll = (LinearLayout) findViewById(R.id.stickerLL);
		if (v.getTag() == null) {
			// Before highlighting, views found under tag "1" lose their orange background and
			// their tag.
			ArrayList<View> viewList = LeafUI.getViewsByTag(holderll, "1");
			if (viewList.size() > 0) {
				for (View oldalpha: viewList) {
					oldalpha.setBackgroundColor(Color.TRANSPARENT);
					oldalpha.setTag(null);
				}
			}
			v.setBackgroundColor(ctx.getResources().getColor(R.color.leaforange));
			v.setTag(1);
		} else {
			// Only the file name and the current set's md5 are sent, so the receiver has to
			// resolve the sticker from those two values.
			ctx.chatHelper.sendStickerChat(file.getName(), currentSetMd5);
			dismiss();
		}
	}
	
	/**
	 * Posts the refresh request. A successful response replaces the set rows and adds only new
	 * sticker rows in one transaction, then removes sets missing from the response together with
	 * their stickers and downloaded folder.
	 */
	private void refreshStickerAPI() {
		API.postAsync(ctx, "sticker/refresh-stickers.php", null, new APIResponseHandler() {
			@Override
			public void processResponse(final APIResponse ar) {
				// Hides the progress bar, which buildUI may have shown when the tables had no
				// sets.
				if (ctx == null) return;
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				boolean needRefreshUI = false;
				if (ar.ok()) {
					ctx.chatHelper.refreshedStickerAPI = true;
					DB db = DB.getInstance(ctx);
					try {
						db.beginTransaction();
						
						JSONObject mainjsonobj = ar.obj;
						ArrayList<String> setids = new ArrayList<String>();
						
						JSONArray jarr = mainjsonobj.getJSONArray("set");
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject jobj = jarr.getJSONObject(i);
							setids.add(jobj.getInt("setid") + "");
							db.execute("INSERT OR REPLACE INTO sticker_set (sticker_setid, md5, name, desc, groupid) VALUES (" +
									+ jobj.getInt("setid") + ", " +
									"'" + DB.escapeSql(jobj.getString("md5")) + "', " +
									"'" + DB.escapeSql(jobj.getString("name")) + "', " +
									"'" + DB.escapeSql(jobj.getString("desc")) + "', " +
									jobj.getInt("groupid") +
									")");
						}
						
						jarr = mainjsonobj.getJSONArray("sticker");
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject jobj = jarr.getJSONObject(i);
							db.execute("INSERT OR IGNORE INTO sticker (stickerid, sticker_setid, filename, ord) VALUES (" +
									+ jobj.getInt("stickerid") + ", " +
									jobj.getInt("setid") + ", " +
									"'" + DB.escapeSql(jobj.getString("filename")) + "', " +
									jobj.getInt("ord") +
									")");
						}
					
						// An empty set list wipes both tables; the UI needs a full rebuild only if
						// a set was on display.
						if (setids.size() == 0) {
							db.execute("DELETE FROM sticker_set");
							db.execute("DELETE FROM sticker");
							if (currentSetMd5.length() > 0) {
								needRefreshUI = true;
							}
						} else {// Remove not available sticker sets
							// Selects the stored sets whose ids are absent from the response; if
							// the displayed set is one of them, the UI must be rebuilt.
							Cursor c = db.rawQuery("SELECT * FROM sticker_set " +
				    				"WHERE NOT sticker_setid IN (" + LeafUtility.joinList(setids) + ")");
							if (c.getCount() > 0) {
								for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
									if (currentSetMd5.equals(c.getString(c.getColumnIndex("md5"))))
										needRefreshUI = true;
									final int setid = c.getInt(c.getColumnIndex("sticker_setid"));
									db.execute("DELETE FROM sticker_set WHERE sticker_setid = " + setid);
									db.execute("DELETE FROM sticker WHERE sticker_setid = " + setid);
									// Remove files folder
									final String md5 = c.getString(c.getColumnIndex("md5"));
									// Removes the downloaded files of the dropped set, kept under
									// a folder named by its md5.
									LeafUtility.deleteFolderRecursive(new File(F.STICKER_FOLDER_PATH + md5));
								}
							}
							c.close();
						}
						
						db.setTransactionSuccessful();
					} catch (Exception e) {
						// A malformed response must not crash the app
						LeafUtility.toast(ctx, R.string.invalidrequest);
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
					
					if (needRefreshUI)
						buildUI(false);
				} else {
					ar.toastError(ctx);
				}
				
				// If needRefreshUI is set, buildUI(false) runs first and buildUI(true) then clears
				// currentSetMd5 and rebuilds everything, reopening the remembered tab or the first
				// one. Otherwise, including after an error response, only buildUI(false) runs,
				// which rebuilds the tabs only if set ids changed and dismisses the dialog when no
				// set ends up loaded.
				if (needRefreshUI)
					buildUI(true);
				else
					buildUI(false);
			}
		});
	}
}
