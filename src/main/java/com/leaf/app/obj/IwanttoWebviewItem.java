/*
 * Models a configurable menu entry that either opens a web page or launches another app. Entries
 * are built from server JSON or from a database cursor row. fromJsonArray keeps only entries that
 * parse and pass valid(). The JSON path also starts a background download of the entry's icon when
 * no local copy exists. Later, getTitle picks a label for the current language, getAddIndex picks
 * where to insert the entry into a list, and runAction performs the tap action.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.leaf.app.WebBrowserActivity;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IwanttoWebviewItem {
	/**
	 * Empty-string defaults let valid() call length() on an item whose strings were never
	 * assigned.
	 */
	public String webview_url = "",  icon_url = "", app_package_name =  "";
	public int use_app_session = 1;
	/**
	 * A position of -1 means unset; getAddIndex uses position_from_bottom whenever it is 0 or more
	 * and ignores position_from_top in that case.
	 */
	public int position_from_top = -1, position_from_bottom = -1, id, use_external_browser = 0,
			show_in_welcome_rightmenu = 0, app_write_feedback_enabled = 1;
	public ArrayList<Integer> id_groups = new ArrayList<Integer>();
	/**
	 * Keys are langid values as strings so getTitle can look them up with the languageid string
	 * resource; insertion order is kept, so the first title parsed is the fallback.
	 */
	public LinkedHashMap<String, String> titles;
	public JSONArray titleJsonArray;
	public String is_write_feedback_for_newstype = "";
	
	public static IwanttoWebviewItem fromJsonObject(Context context, JSONObject jo) {
		try {
			IwanttoWebviewItem item = new IwanttoWebviewItem();
			item.id = jo.getInt("id");
			item.position_from_top = jo.optInt("position_from_top", -1);
			item.position_from_bottom = jo.optInt("position_from_bottom", -1);
			// optInt without a default gives 0 when the key is absent, so a JSON item without this
			// key does not use the app session even though the field starts at 1.
			item.use_app_session = jo.optInt("use_app_session");
			item.webview_url = jo.optString("webview_url");
			item.app_package_name = jo.optString("app_package_name");
			// Unlike the opt calls, getString throws when icon_url is missing, and the whole item
			// becomes null; id, id_groups and titles are required in the same way.
			item.icon_url = jo.getString("icon_url");
			item.use_external_browser = jo.optInt("use_external_browser", 0);
			item.show_in_welcome_rightmenu = jo.optInt("show_in_welcome_rightmenu", 0);
			item.id_groups = new ArrayList<Integer>();
			JSONArray ja = jo.getJSONArray("id_groups");
			if (ja.length() > 0) {
				
				for (int i=0; i<ja.length(); i++) {
					item.id_groups.add( ja.getInt(i)  );
				}
			}
			
			item.titles = new LinkedHashMap<String, String>();
			item.titleJsonArray = jo.getJSONArray("titles");
			if (item.titleJsonArray.length() > 0) {
				for (int i=0; i<item.titleJsonArray.length(); i++) {
					JSONObject jo2 = item.titleJsonArray.getJSONObject(i);
					int langid = jo2.getInt("langid");
					String title = jo2.getString("title");
					// A repeated langid overwrites the earlier title but keeps the earlier key's
					// position in the map.
					item.titles.put(""+langid,  title);
				}
			}
			
			item.is_write_feedback_for_newstype = jo.optString("is_write_feedback_for_newstype");
			
			// Absent key yields 0 here as well, not the field default of 1.
			item.app_write_feedback_enabled = jo.optInt("app_write_feedback_enabled");
			
			
			if (item.icon_url.length() > 0) {
				// The local cache name is the icon URL's filename inside F.IWANTTO_FOLDER_PATH, so
				// two URLs ending in the same filename share one file.
				File freebackIcon = new File(F.IWANTTO_FOLDER_PATH + F.getFilenameFromPath(item.icon_url));
				if (!freebackIcon.exists()) {
					// The download is asynchronous, so the item is returned before the icon file
					// exists.
					LeafHttp.downloadFileAsync(context, item.icon_url, freebackIcon, null, null, null);
				}
			}
			
			
			return item;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
		
	}
	
	public static ArrayList<IwanttoWebviewItem> fromJsonArray(Context context, JSONArray ja) {
		ArrayList<IwanttoWebviewItem> result = new ArrayList<IwanttoWebviewItem>();
		// A null or empty array yields an empty list rather than an exception.
		if (ja!=null && ja.length()>0) {
			for (int i=0; i<ja.length(); i++) {
				try {
					IwanttoWebviewItem ia = IwanttoWebviewItem.fromJsonObject(context, ja.getJSONObject(i));
					// Null items (parse failures) and items with neither URL nor package name are
					// dropped.
					if (ia!=null && ia.valid())
						result.add(ia);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
				
		return result;
	}
	
	/**
	 * Reads the row the cursor currently points at; id_groups comes from a delimited string and
	 * titles from stored JSON text. No icon download is started on this path.
	 */
	public static IwanttoWebviewItem fromCursor(Cursor c) {
		try {
			IwanttoWebviewItem item = new IwanttoWebviewItem();
			item.id = c.getInt(c.getColumnIndex("id"));
			item.position_from_top = c.getInt(c.getColumnIndex("position_from_top"));
			item.position_from_bottom = c.getInt(c.getColumnIndex("position_from_bottom"));
			item.use_app_session = c.getInt(c.getColumnIndex("use_app_session"));
			item.webview_url = c.getString(c.getColumnIndex("webview_url"));
			item.app_package_name = c.getString(c.getColumnIndex("app_package_name"));
			item.icon_url = c.getString(c.getColumnIndex("icon_url"));
			item.use_external_browser = c.getInt(c.getColumnIndex("use_external_browser"));
			item.show_in_welcome_rightmenu = c.getInt(c.getColumnIndex("show_in_welcome_rightmenu"));
			
			item.id_groups = new ArrayList<Integer>();
			String id_groups_str = c.getString(c.getColumnIndex("id_groups"));
			ArrayList<String> id_groups_strs = F.splitStringToArrayList(id_groups_str);
			if (id_groups_strs.size()>0) {
				for (int i=0; i<id_groups_strs.size(); i++) {
					// Entries that fail to parse become 0 instead of aborting the item.
					item.id_groups.add( F.parseIntOrZero(id_groups_strs.get(i))  );
				}
			}
			
			item.titles = new LinkedHashMap<String, String>();
			String titles_json_str = c.getString(c.getColumnIndex("titles"));
			// Malformed stored JSON throws here and the method returns null.
			item.titleJsonArray = new JSONArray(titles_json_str);
			if (item.titleJsonArray.length() > 0) {
				for (int i=0; i<item.titleJsonArray.length(); i++) {
					JSONObject jo2 = item.titleJsonArray.getJSONObject(i);
					int langid = jo2.getInt("langid");
					String title = jo2.getString("title");
					item.titles.put(""+langid,  title);
				}
			}
			
			item.is_write_feedback_for_newstype = c.getString(c.getColumnIndex("is_write_feedback_for_newstype"));
			
			item.app_write_feedback_enabled = c.getInt(c.getColumnIndex("app_write_feedback_enabled"));
			
			return item;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	public boolean valid() {
		// An item is usable if it has a URL or a package name; runAction prefers the package name
		// when both exist.
		return !(  this.webview_url.length()==0 && this.app_package_name.length()==0 );
	}
	
	public String getUrl(Context context) {
		String result = this.webview_url;
		
		// Only the value 1 wraps the URL with F.getCloudAppLoginUrl; any other value returns
		// webview_url unchanged.
		if (this.use_app_session==1) {
			result = F.getCloudAppLoginUrl(context, result);
		}
		
		return result;
	}
	
	public String getTitle(Context context) {
		// No titles gives an empty label.
		if (titles.size()==0)
			return "";
		String s = titles.values().iterator().next();
		// Prefer the title whose langid matches the current languageid resource; else the first.
		if ( titles.containsKey(  context.getString(R.string.languageid) ) )
			s = titles.get(context.getString(R.string.languageid));
		
		return s;
	}
	
	
	
	public void runAction(Context context) {
		// A package name takes priority. If F.launchAnotherApp reports false,
		// F.launchPlayStoreWithAppPackage is called with the same package.
		if (app_package_name!=null && app_package_name.length()>0) {
			boolean appInstalled = F.launchAnotherApp(context, app_package_name);
			if (!appInstalled) {
				F.launchPlayStoreWithAppPackage(context, app_package_name);	
			}
			
		} else {
			String url = this.getUrl(context);
			
			if (this.use_external_browser == 1) {
				//open external browser with the url
				F.openExternalURL(context, url);
			} else {
				// The in-app browser receives the URL as "theurl" and the flag
				// "no_action_bar_button".
				Intent i = new Intent(context, WebBrowserActivity.class);
				i.putExtra(  "theurl", url    );
				i.putExtra(   "no_action_bar_button", true  );
				context.startActivity(i);
			}
			
		}
		
	}
	
	/**
	 * get the add position in listview
	 */
	public int getAddIndex(int listCount) {
		
		// Counts back from the end. With listCount 5 and position_from_bottom 1, index is 5-1-1 =
		// 3. With position_from_bottom 10, index is -6 and is clamped to 0.
		if (position_from_bottom >= 0) {
			int index = listCount - 1 - position_from_bottom;
			if (index < 0)
				index = 0;
			
			if (listCount >= index) {
				return index;
			} else {
				return 0;
			}
			
			
		} else {
			// This branch writes its result back into position_from_top, so later calls start from
			// the adjusted value. For example, with listCount 3 and position_from_top 5, it stores
			// and returns 2.
			if (position_from_top == -1) {
				position_from_top = 0;
			}
			
			if (listCount < position_from_top) //if the list contain only 1 item, index=1 (wrong)
				position_from_top = Math.max(listCount - 1, 0);
			
			return position_from_top;
			
		}
		
		
	}
	
	
}
