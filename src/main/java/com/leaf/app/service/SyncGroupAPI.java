package com.leaf.app.service;

import android.content.Context;
import android.database.Cursor;

import com.leaf.app.database.DB;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.DbGroupUser;
import com.leaf.app.util.API;
import com.leaf.app.util.F;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brings the user's groups, their members and the member users from the server into the DB.
 * Blocking: run it off the main thread.
 *
 * POST groups/sync-groups.php with group_user_db_md5 and user_db_md5 (the md5s of the last sync).
 * The answer carries "groups" (DbGroup JSON, each with its members in "groupusers") only when the
 * groups or members changed, "users" only when the users changed, and the new md5s, which are
 * saved to mysettings.
 */
public class SyncGroupAPI {

	public static void startSynchronous(Context ctx) {
		String param = "group_user_db_md5=" + F.urlEncode(DB.getGroupUserDbMd5(ctx))
				+ "&user_db_md5=" + F.urlEncode(DB.getUserDbMd5(ctx));
		API.APIResponse ar = API.post(ctx, "groups/sync-groups.php", param);
		if (!ar.ok()) {
			F.log("SyncGroupAPI failed: " + ar.rawData);
			return;
		}

		try {
			JSONArray groups = ar.obj.optJSONArray("groups");
			if (groups != null) saveGroups(ctx, groups);

			DB.saveUserArray(ctx, ar.obj.optJSONArray("users"));

			// Only after the data is in, so a failed save is fetched again next time.
			DB.saveMySettingsFromJson(ctx, ar.obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DB.needRebuildGroupData = true;
	}

	/**
	 * The list is the user's whole set of groups: groups not in it are deleted with their members,
	 * and each listed group's members are replaced.
	 */
	private static void saveGroups(Context ctx, JSONArray groups) throws Exception {
		DB db = DB.getInstance(ctx);
		try {
			db.beginTransaction();

			ArrayList<Integer> groupids = new ArrayList<Integer>();
			for (int i = 0; i < groups.length(); i++) {
				JSONObject jo = groups.getJSONObject(i);
				DbGroup g = DbGroup.fromJsonObject(jo);
				if (g == null) continue;
				groupids.add(g.groupid);

				JSONArray groupusers = jo.optJSONArray("groupusers");
				if (groupusers != null) {
					for (int j = 0; j < groupusers.length(); j++) {
						DbGroupUser gu = DbGroupUser.fromJsonObject(groupusers.getJSONObject(j));
						if (gu != null) g.addGroupUser(gu);
					}
				}

				// A new photo md5 (other than "0") marks the group photo for download.
				Cursor c = db.rawQuery("SELECT group_photo_md5, group_photo_pending FROM groups WHERE groupid = " + g.groupid);
				boolean exists = c.moveToFirst();
				if (exists) {
					g.group_photo_pending = c.getInt(1);
					if (!g.group_photo_md5.equals(c.getString(0)) && !g.group_photo_md5.equals("0")) g.group_photo_pending = 1;
				} else {
					g.group_photo_pending = g.group_photo_md5.equals("0") ? 0 : 1;
				}
				c.close();
				db.execute(exists ? g.getUpdateQuery() : g.getInsertQuery());

				db.execute("DELETE FROM groupusers WHERE groupid = " + g.groupid);
				for (DbGroupUser gu : g.groupusers.values()) {
					db.execute(gu.getInsertQuery(g.groupid));
				}
			}

			// Ids are ints parsed from the answer, so they go into the SQL as numbers.
			String idlist = groupids.size() > 0 ? F.joinList(groupids) : "0";
			db.execute("DELETE FROM groups WHERE groupid NOT IN (" + idlist + ")");
			db.execute("DELETE FROM groupusers WHERE groupid NOT IN (" + idlist + ")");

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
