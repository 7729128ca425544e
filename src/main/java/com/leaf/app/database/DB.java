/*
 * Local storage layer for the app: one shared DB instance, reached through getInstance, wraps the
 * file DB.db. Static helpers read and write settings, users, groups, NFC tags, webview menu items,
 * beacons, per-store carts and pending reports. They build SQL strings and run them through the
 * query and transaction calls inherited from BaseDB. Most helpers begin a transaction, run their
 * queries, mark success only when nothing threw, and end the transaction in a finally block. Group
 * rows are also held in a static in-memory map that the group getters rebuild whenever
 * needRebuildGroupData is set, and the inner DBSchema lists every table, keeping mysettings first.
 */
package com.leaf.app.database;

import android.content.Context;
import android.database.Cursor;

import com.leaf.app.obj.CartItem;
import com.leaf.app.obj.DbGroup;
import com.leaf.app.obj.DbNfcTag;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.IwanttoWebviewItem;
import com.leaf.app.obj.Store;
import com.leaf.app.obj.StoreProduct;
import com.leaf.app.obj.SystemAccount;
import com.leaf.app.service.GetPhotoIntentService;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUtility;
import com.leaf.common.database.BaseDB;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers here call rawQuery, execute, executeWithTransaction, queryDBFor1Item, escapeSql and the
 * transaction methods, none of which are declared in this class, so they come from BaseDB. Each
 * static helper first resolves the shared instance with getInstance(ctx).
 */
public class DB extends BaseDB {

	/**
	 * buildGroupData sets this back to false once it has stored a new map, so the next getter call
	 * reuses that map.
	 */
	public static boolean needRebuildGroupData = true; //when true, group data is rebuilt on next access
	/**
	 * Keys are group ids in insertion order. An optional friends entry comes first under key -1,
	 * then system-created groups sorted by name. The map stays null until the first build, which
	 * is why every getter also checks for null.
	 */
	private static LinkedHashMap<Integer, DbGroup> groupData; // cache handled by needRebuildGroupData
	/**
	 * Created lazily by getInstance. saveMySettingsFromJson reads this field directly instead of
	 * calling getInstance, so it needs the instance to exist already.
	 */
	private static DB instance;
	
	/**
	 * Passes the database file name "DB.db" to BaseDB. Callers go through getInstance instead, so
	 * only one DB object exists per process.
	 */
	protected DB(Context ctx) {
		super(ctx, "DB.db");
	}
	/**
	 * The first call builds the instance. Every later call keeps the same object but replaces its
	 * context with the one passed in. DBSchema reads DB.this.context to decide on extra columns,
	 * so the schema follows the context of the latest getInstance call.
	 */
	public static DB getInstance(Context ctx) {
		if (instance == null) instance = new DB (ctx);
		else instance.context = ctx;
		
		return instance;
	}
	
	/**
	 * A new DBSchema is built on each call, so its column lists match the context set at that
	 * moment, and that schema's own createOrModifyDatabase does the work. The ctx argument is not
	 * read here.
	 */
	public void createOrModifyDatabase(Context ctx) {
		new DBSchema().createOrModifyDatabase();
	}
	
	/**
	 * mysettings holds a single row with rowid 1, which the INSERT OR IGNORE in DBSchema puts in
	 * place, so this reads one cell from that row.
	 */
	public static String getGroupUserDbMd5(Context ctx) {
		return getInstance(ctx).queryDBFor1Item("SELECT group_user_db_md5 FROM mysettings WHERE rowid = 1");
	}
	/**
	 * Same single-row read as above, for the user_db_md5 column.
	 */
	public static String getUserDbMd5(Context ctx) {
		return getInstance(ctx).queryDBFor1Item("SELECT user_db_md5 FROM mysettings WHERE rowid = 1");
	}
	/**
	 * Convenience overload that always asks for a transaction around the read.
	 */
	public static String getSettings(Context ctx, String fieldname) {
		return getSettings(ctx, fieldname, true);
	}
	/**
	 * fieldname is pasted into the SELECT as a column name without escaping, so it must name a
	 * column of the mysettings table declared in DBSchema. needtransaction is passed through,
	 * letting a caller that already holds a transaction read without opening another.
	 */
	public static String getSettings(Context ctx, String fieldname, boolean needtransaction) {
    	return getInstance(ctx).queryDBFor1Item("SELECT " + fieldname+ " FROM mysettings WHERE rowid = 1", needtransaction);
    }
	/**
	 * Overload that runs the name lookup inside its own transaction.
	 */
	public static String getUserName(Context ctx, int userid) {
		return getUserName(ctx, userid, true);
	}
	/**
	 * The SQL CASE prefers the locally stored contact name and falls back to the account name when
	 * contact_name is empty. For example, a row with contact_name '' and name 'A' yields 'A',
	 * while contact_name 'B' yields 'B'.
	 */
	public static String getUserName(Context ctx, int userid, boolean needtransaction) {
    	return getInstance(ctx).queryDBFor1Item("SELECT CASE WHEN contact_name <> '' THEN contact_name ELSE name END as name FROM users WHERE userid = " + userid, needtransaction);
    }
	/**
	 * Overload that wraps the group name lookup in a transaction.
	 */
	public static String getGroupName(Context ctx, int groupid) {
		return getGroupName(ctx, groupid, true);
	}
	/**
	 * Reads one cell from the groups table. The groupid is an int, so it goes into the SQL
	 * unquoted.
	 */
	public static String getGroupName(Context ctx, int groupid, boolean needtransaction) {
    	return getInstance(ctx).queryDBFor1Item("SELECT groupname FROM groups WHERE groupid = " + groupid, needtransaction);
    }
	/**
	 * Returns null when no users row has this id, otherwise a DbUser built from the first row. The
	 * cursor is closed before success is marked, and endTransaction runs in finally even if the
	 * query or the DbUser constructor throws. Nothing is caught, so exceptions reach the caller.
	 */
	public static DbUser getUserObject(Context ctx, int userid) {
		DbUser u = null;
		DB mydb = getInstance(ctx);
		try {
			mydb.beginTransaction(false);
			// The id is wrapped in quotes here. The users table declares userid as its integer
			// primary key, and this is the one lookup in the file that quotes it.
			Cursor cursor = mydb.rawQuery("SELECT * FROM users WHERE userid = '" + userid + "'");
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();		
				u = new DbUser(cursor);
			}
			cursor.close();
			mydb.setTransactionSuccessful();
		} finally {
			mydb.endTransaction();
		}
		return u;
	}
	/**
	 * Looks up an NFC tag by its uid text, which is escaped because it is a string. The idx_uid
	 * index declared for nfc_tag in DBSchema backs this lookup. uid is not declared unique, so
	 * when several rows share it the first row returned is used, and null comes back when none
	 * match.
	 */
	public static DbNfcTag getNfcTagFromUid(Context ctx, String uid) {
		DbNfcTag o = null;
		DB mydb = getInstance(ctx);
		try {
			mydb.beginTransaction(false);
			Cursor cursor = mydb.rawQuery("SELECT * FROM nfc_tag WHERE uid = '" + escapeSql(uid) + "'");
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();		
				o = DbNfcTag.fromCursor(cursor);
			}
			cursor.close();
			mydb.setTransactionSuccessful();
		} finally {
			mydb.endTransaction();
		}
		return o;
	}
	/**
	 * Same read pattern as getUserObject, for one groups row. This reads the table directly and
	 * neither uses nor refreshes the groupData cache.
	 */
	public static DbGroup getGroupObject(Context ctx, int groupid) {
		DbGroup g = null;
		DB mydb = getInstance(ctx);
		try {
			mydb.beginTransaction(false);
			Cursor cursor = mydb.rawQuery("SELECT * FROM groups WHERE groupid = '" + groupid + "'");
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();		
				g = new DbGroup(cursor);
			}
			cursor.close();
			mydb.setTransactionSuccessful();
		} finally {
			mydb.endTransaction();
		}
		return g;
	}
	/**
	 * Returns true when any groups row has grouptype 'taman'. Unlike getTamanGroupIDs, it queries
	 * the table itself, so it also counts rows whose issystemcreated is 0, and it does not touch
	 * the cache.
	 */
	public static boolean iHaveResidentialGroup(Context ctx) {
		boolean have = false;
		DB mydb = getInstance(ctx);
		try {
			mydb.beginTransaction(false);
			Cursor cursor = mydb.rawQuery("SELECT * FROM groups WHERE grouptype = 'taman'");
			if(cursor.getCount() > 0) {
				have = true;
			}
			cursor.close();
			mydb.setTransactionSuccessful();
		} finally {
			mydb.endTransaction();
		}
		return have;
	}
	/**
	 * Collects every management-office user id listed on groups rows, keyed by the id string as
	 * stored, each mapped to a SystemAccount holding that group's name and id. When
	 * needtransaction is false the caller must already hold a transaction, because this method
	 * then neither begins nor ends one.
	 */
	public static LinkedHashMap<String, SystemAccount> getManagementUserIds(Context ctx, int groupid, boolean needtransaction) {
		LinkedHashMap<String, SystemAccount> accounts = new LinkedHashMap<String, SystemAccount>();
		DB mydb = getInstance(ctx);
		
		try {
			if (needtransaction) mydb.beginTransaction(false);
			
			// A groupid of 0 or less leaves off the AND clause, so every group with a non-empty
			// managementoffice_uids list is scanned. A positive groupid limits the scan to that
			// one group.
			Cursor cursor = mydb.rawQuery("SELECT managementoffice_uids, groupid, groupname FROM groups WHERE managementoffice_uids <> '' " + (groupid > 0 ? ("AND groupid = " + groupid) : ""));
			
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					// managementoffice_uids holds several user ids in one text cell. The list from
					// F.splitStringToArrayList is walked in order, and each element becomes one
					// map entry.
					ArrayList<String> userids = F.splitStringToArrayList(cursor.getString(cursor.getColumnIndex("managementoffice_uids")));
					if (userids.size() > 0) {
						for (int i=0;i<userids.size();i++) {
							String u = userids.get(i);
							SystemAccount account = new SystemAccount();
							//groupname, groupid, userid, accountType
							account.groupname = cursor.getString(cursor.getColumnIndex("groupname"));
							account.groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
							account.userid = F.parseIntOrZero(u);
							account.accountType = SystemAccount.SystemAccountType.ManagementOffice;
							// A user listed under two groups gets a single entry.
							// LinkedHashMap.put replaces the value but keeps the key's first
							// position. For example, user "7" in group 3 and then in group 9 ends
							// up with groupid 9, still placed where group 3 first put it.
							accounts.put(u, account);
						}
					}
					cursor.moveToNext();
				}
			}
			cursor.close();

			if (needtransaction) mydb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (needtransaction) mydb.endTransaction();
		}
		return accounts;
	}
	/**
	 * Mirrors getManagementUserIds over the guardhouse_uids column and tags each account as
	 * GuardHouse. Columns are read by name, so the different SELECT order does not matter. The
	 * same later-group-wins rule applies to a user id repeated across groups.
	 */
	public static LinkedHashMap<String, SystemAccount> getGuardHouseUserIds(Context ctx, int groupid, boolean needtransaction) {
		LinkedHashMap<String, SystemAccount> accounts = new LinkedHashMap<String, SystemAccount>();
		DB mydb = getInstance(ctx);
		
		try {
			if (needtransaction) mydb.beginTransaction(false);
			
			Cursor cursor = mydb.rawQuery("SELECT guardhouse_uids, groupname, groupid FROM groups WHERE guardhouse_uids <> '' " + (groupid > 0 ? ("AND groupid = " + groupid) : ""));
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					ArrayList<String> userids = F.splitStringToArrayList(cursor.getString(cursor.getColumnIndex("guardhouse_uids")));
					if (userids.size() > 0) {
						for (int i=0;i<userids.size();i++) {
							String u = userids.get(i);
							SystemAccount account = new SystemAccount();
							//groupname, groupid, userid, accountType
							account.groupname = cursor.getString(cursor.getColumnIndex("groupname"));
							account.groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
							account.userid = F.parseIntOrZero(u);
							account.accountType = SystemAccount.SystemAccountType.GuardHouse;
							accounts.put(u, account);
						}
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
			if (needtransaction) mydb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (needtransaction) mydb.endTransaction();
		}
		
		return accounts;
	}
	/**
	 * Returns the private user ids of every matching group, or of one group when groupid is
	 * positive, as a flat list. It is a list and not a map, so an id listed in two groups appears
	 * twice and no group information is kept.
	 */
	public static ArrayList<String> getPrivateUserIds(Context ctx, int groupid, boolean needtransaction) {
		ArrayList<String> accounts = new ArrayList<String>();
		
		DB mydb = getInstance(ctx);
		
		try {
			if (needtransaction) mydb.beginTransaction(false);
			
			Cursor cursor = mydb.rawQuery("SELECT private_uids FROM groups WHERE private_uids <> '' " + (groupid > 0 ? ("AND groupid = " + groupid) : ""));
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					String private_uids = cursor.getString(cursor.getColumnIndex("private_uids"));
					
					// Rows are already filtered with private_uids <> '' in SQL, so each row that
					// reaches here contributes its split list.
					if (private_uids.length() > 0) accounts.addAll(LeafUtility.splitStringToArrayList(private_uids));
					
					cursor.moveToNext();
				}
			}
			
			cursor.close();
			
			if (needtransaction) mydb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (needtransaction) mydb.endTransaction();
		}
		
		return accounts;
	}
	/**
	 * Returns a SystemAccount in every case, never null. The first scan records the first group
	 * whose management list contains the user. The second scan then runs regardless, and on a
	 * guard-house match it overwrites all three fields, so a user in both roles comes back as
	 * GuardHouse. With no match the fields keep whatever SystemAccount sets by default.
	 */
	public static SystemAccount isManagementOfficeOrGuardHouse(Context ctx, int userid, boolean needtransaction) {
		SystemAccount account = new SystemAccount();
		DB mydb = getInstance(ctx);
		
		try {
			if (needtransaction) mydb.beginTransaction(false);

			Cursor cursor = mydb.rawQuery("SELECT managementoffice_uids, groupid, groupname FROM groups WHERE managementoffice_uids <> ''");
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					String managementoffice_uids = cursor.getString(cursor.getColumnIndex("managementoffice_uids"));
					if (managementoffice_uids.length() == 0) {
						cursor.moveToNext();
						continue;
					}
					
					ArrayList<String> userids = LeafUtility.splitStringToArrayList(managementoffice_uids);
					// Membership is a string comparison against the decimal text of userid. So
					// userid 42 matches a list element "42", and an element such as "142" never
					// matches.
					if (userids.contains(""+userid)) {
						int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
						String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
						
						account.accountType = SystemAccount.SystemAccountType.ManagementOffice;
						account.groupname = groupname;
						account.groupid = groupid;
						// Stops at the first matching group. The query has no ORDER BY, so which
						// group wins among several depends on the order SQLite returns the rows.
						break;
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			//find guard house
			cursor = mydb.rawQuery("SELECT guardhouse_uids, groupid, groupname FROM groups WHERE guardhouse_uids <> ''");
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					String guardhouse_uids = cursor.getString(cursor.getColumnIndex("guardhouse_uids"));
					if (guardhouse_uids.length() == 0) {
						cursor.moveToNext();
						continue;
					}
					
					ArrayList<String> userids = LeafUtility.splitStringToArrayList(guardhouse_uids);
					if (userids.contains(""+userid)) {
						int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
						String groupname = cursor.getString(cursor.getColumnIndex("groupname"));

						account.accountType = SystemAccount.SystemAccountType.GuardHouse;
						account.groupname = groupname;
						account.groupid = groupid;
						break;
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			if (needtransaction) mydb.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (needtransaction) mydb.endTransaction();
		}
		
		return account;
	}
	//groups
	public static LinkedHashMap<Integer, String> getGroupDataOfField(Context ctx, String fieldname) {
		// Rebuilds the cache first when it is flagged stale or was never built. fieldname "md5"
		// maps each group id to its photo md5, and "name" maps it to the group name. Any other
		// fieldname leaves the result empty.
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		// A LinkedHashMap keeps the cache's order: the friends entry under -1 when present, then
		// groups by name.
		LinkedHashMap<Integer, String> arr = new LinkedHashMap<Integer, String>();
		
		try {
			for (Map.Entry<Integer, DbGroup> entry : groupData.entrySet()) {
				if (fieldname.equals("md5")) {
					arr.put(entry.getKey(), entry.getValue().group_photo_md5);
				}else if (fieldname.equals("name")) {
					arr.put(entry.getKey(), entry.getValue().groupname);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return arr;
	}
	/**
	 * Declared as HashMap, but the object returned is the ordered LinkedHashMap from
	 * getGroupDataOfField, so iteration still follows cache order.
	 */
	public static HashMap<Integer, String> getGroupMd5(Context ctx) {
		return getGroupDataOfField(ctx, "md5");
	}
	/**
	 * Group names keyed by group id, in the same cache order as getGroupMd5.
	 */
	public static HashMap<Integer, String> getGroupNames(Context ctx) {
		return getGroupDataOfField(ctx, "name");
	}
	/**
	 * Filters the cached groups by grouptype 'taman'. The cache holds only rows with
	 * issystemcreated = 1 plus the optional friends entry, so results can differ from
	 * iHaveResidentialGroup.
	 */
	public static ArrayList<Integer> getTamanGroupIDs(Context ctx) {
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		ArrayList<Integer> groupids = new ArrayList<Integer>();
		for (Map.Entry<Integer, DbGroup> entry : groupData.entrySet()) {
			if (entry.getValue().grouptype.equals("taman")) groupids.add(entry.getKey());
		}
		return groupids;
	}
	/**
	 * Same cached scan as getTamanGroupIDs, keeping groups whose grouptype is 'developer'.
	 */
	public static ArrayList<Integer> getDeveloperGroupIDs(Context ctx) {
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		ArrayList<Integer> groupids = new ArrayList<Integer>();
		for (Map.Entry<Integer, DbGroup> entry : groupData.entrySet()) {
			if (entry.getValue().grouptype.equals("developer")) groupids.add(entry.getKey());
		}
		return groupids;
	}
	/**
	 * Any nonzero intercom_enabled value counts, so -1 passes just like 1. Only an explicit 0
	 * excludes a group.
	 */
	public static ArrayList<Integer> getIntercomEnabledGroupIDs(Context ctx) {
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		ArrayList<Integer> groupids = new ArrayList<Integer>();
		for (Map.Entry<Integer, DbGroup> entry : groupData.entrySet()) {
			if (entry.getValue().intercom_enabled != 0) groupids.add(entry.getKey());
		}
		return groupids;
	}
	/**
	 * Here the test is greater than zero, so a negative write_feedback_enabled value excludes the
	 * group, unlike the intercom check above.
	 */
	public static ArrayList<Integer> getWriteFeedbackEnabledGroupIDs(Context ctx) {
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		ArrayList<Integer> groupids = new ArrayList<Integer>();
		for (Map.Entry<Integer, DbGroup> entry : groupData.entrySet()) {
			if (entry.getValue().write_feedback_enabled > 0) groupids.add(entry.getKey());
		}
		return groupids;
	}
	/**
	 * Only the exact value 1 counts, so any other number, such as 2 or -1, leaves the group out.
	 */
	public static ArrayList<Integer> getMemberListEnabledGroupIDs(Context ctx) {
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		ArrayList<Integer> groupids = new ArrayList<Integer>();
		for (Map.Entry<Integer, DbGroup> entry : groupData.entrySet()) {
			if (entry.getValue().member_list_enabled == 1) groupids.add(entry.getKey());
		}
		return groupids;
	}
	/**
	 * Exact-1 test on the cached nfc_check_in_enabled field, same rule as the member list check.
	 */
	public static ArrayList<Integer> getNfcCheckInEnabledGroupIDs(Context ctx) {
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		ArrayList<Integer> groupids = new ArrayList<Integer>();
		for (Map.Entry<Integer, DbGroup> entry : groupData.entrySet()) {
			if (entry.getValue().nfc_check_in_enabled == 1) groupids.add(entry.getKey());
		}
		return groupids;
	}
	/**
	 * Exact-1 test on the cached pre_appointment_enabled field.
	 */
	public static ArrayList<Integer> getPreAppointmentEnabledGroupIDs(Context ctx) {
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		ArrayList<Integer> groupids = new ArrayList<Integer>();
		for (Map.Entry<Integer, DbGroup> entry : groupData.entrySet()) {
			if (entry.getValue().pre_appointment_enabled == 1) groupids.add(entry.getKey());
		}
		return groupids;
	}
	/**
	 * Exact-1 test on the cached about_group_enabled field.
	 */
	public static ArrayList<Integer> getAboutGroupEnabledGroupIDs(Context ctx) {
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		ArrayList<Integer> groupids = new ArrayList<Integer>();
		for (Map.Entry<Integer, DbGroup> entry : groupData.entrySet()) {
			if (entry.getValue().about_group_enabled == 1) groupids.add(entry.getKey());
		}
		return groupids;
	}
	/**
	 * Exact-1 test on the cached write_news_enabled field.
	 */
	public static ArrayList<Integer> getWriteNewsEnabledGroupIDs(Context ctx) {
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		ArrayList<Integer> groupids = new ArrayList<Integer>();
		for (Map.Entry<Integer, DbGroup> entry : groupData.entrySet()) {
			if (entry.getValue().write_news_enabled == 1) groupids.add(entry.getKey());
		}
		return groupids;
	}
	/**
	 * Returns a new list copied from the cache keys, so callers may change it freely. It keeps
	 * cache order and includes -1 when the friends entry is shown.
	 */
	public static ArrayList<Integer> getGroupIDs(Context ctx) {
		if (needRebuildGroupData || groupData == null) buildGroupData(ctx);
		
		return new ArrayList<Integer>(groupData.keySet());
	}
	/**
	 * Rebuilds the group cache from the groups table and starts photo downloads for groups whose
	 * photo file is missing locally. The new map is assigned to groupData only at the end, and the
	 * stale flag is cleared. The getters call this when needed, but it can also be called directly
	 * to force a refresh.
	 */
	public static void buildGroupData(Context ctx) {
		LinkedHashMap<Integer, DbGroup> arr = new LinkedHashMap<Integer, DbGroup>();
		
		// When the app-specific string resource equals "1", a friends entry goes in first under
		// key -1. Its group_photo_md5 of "0" means no photo download is attempted for it, and a
		// database row cannot use that key.
		if (ctx.getString(R.string.appspecific_show_friends_group).equals("1")) {
			DbGroup g = new DbGroup();
	    	g.groupname = ctx.getString(R.string.friends);
	    	g.group_photo_md5 = "0";
	    	arr.put(-1, g);
		}
		
		DB mydb = getInstance(ctx);
		
		try {
			// The read-only helpers in this class pass false here, while the write helpers call
			// the no-argument beginTransaction.
			mydb.beginTransaction(false);
			
			// Only system-created groups are cached, sorted by name. That order is the order of
			// the LinkedHashMap and of every getter's result.
			Cursor cursor = mydb.rawQuery("SELECT * FROM groups WHERE issystemcreated = 1 order by groupname asc");
			cursor.moveToFirst();
			
			while (cursor.isAfterLast() == false) {
				DbGroup g = new DbGroup(cursor);
				arr.put(g.groupid, g);
				
				//download if not exists
				if (g.group_photo_md5 != null && !g.group_photo_md5.equals("0")) {
					//download
					File profile_photo_file = new File(F.PROFILEPHOTO_FOLDER_PATH + "g" + g.groupid + ".jpg");
			    	// The local file name uses only the group id. For example, group 12 becomes
			    	// "g12.jpg" in the profile photo folder, so a download is started only when
			    	// that file is absent, whatever md5 is stored.
			    	if (!profile_photo_file.exists()) {
						// The remote name combines id and md5. For example, group 12 with md5 abc
						// is fetched from the cloud upload URL plus "profilephotos/g12_abc.jpg"
						// and written to the local g12.jpg. The call is asynchronous, so the
						// rebuild does not wait for it.
						LeafHttp.downloadFileAsync(ctx, ctx.getString(R.string.appspecific_cloud_upload_url) + "profilephotos/g" + g.groupid + "_" + g.group_photo_md5 + ".jpg", profile_photo_file, null, null, null);
					}
				}

				// The loop ends when the cursor passes the last row. With no rows it never runs,
				// and only the optional friends entry remains.
				cursor.moveToNext();
			}
			cursor.close();
			
			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			// A failed query is printed rather than thrown. The code after the try still runs, so
			// groupData becomes the groups read so far and the stale flag is cleared anyway.
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		
		// The previous map stays in groupData until this line, so nothing reading the cache during
		// the loop sees a half-built map.
		groupData = arr;
		// Cleared after the assignment, so a getter never finds the flag false while groupData is
		// still null or stale.
		needRebuildGroupData = false;
	}
	
	//iwantto_webview_item
	public static ArrayList<IwanttoWebviewItem> getIwanttoWebviewItemsArray(Context ctx) {
		// Default view: no group filter, and only items not meant for the welcome right menu.
		return getIwanttoWebviewItemsArray(ctx, 0, false);
	}
	public static ArrayList<IwanttoWebviewItem> getIwanttoWebviewItemsArray(Context ctx, int for_groupid, boolean for_show_in_welcome_rightmenu) {
		ArrayList<IwanttoWebviewItem> arr = new ArrayList<IwanttoWebviewItem>();
		
		DB mydb = getInstance(ctx);
		
		try {
			mydb.beginTransaction();
			
			// "WHERE 1" lets every filter start with AND. The four id_groups patterns match the id
			// as a whole element of a comma list. For group 5: '5' matches exactly, '3,5,7'
			// matches '%,5,%', '5,9' matches '5,%' and '2,5' matches '%,5'. A list like '15,25'
			// matches none of them.
			Cursor cursor = mydb.rawQuery("SELECT * FROM iwantto_webview_item WHERE 1" + (for_show_in_welcome_rightmenu ? " AND show_in_welcome_rightmenu = 1" : " AND show_in_welcome_rightmenu = 0") + (for_groupid > 0 ? " AND (id_groups = '" + for_groupid + "' OR id_groups LIKE '%," + for_groupid + ",%' OR id_groups LIKE '" + for_groupid + ",%' OR id_groups LIKE '%," + for_groupid + "')" : ""));
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					IwanttoWebviewItem item = IwanttoWebviewItem.fromCursor(cursor);

					// Rows that IwanttoWebviewItem.fromCursor turns into null are skipped, so the
					// list can be shorter than the row count.
					if (item != null) arr.add(item);
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		
		return arr;
	}
	/**
	 * Replaces the whole iwantto_webview_item table with the items in arr, inside one transaction.
	 * Any exception is printed, and then setTransactionSuccessful is not reached.
	 */
	public static void saveIwanttoWebviewItemsArray(Context ctx, JSONArray arr) {
		DB mydb = getInstance(ctx);
		
		try {
			mydb.beginTransaction();
			
			// Everything is deleted first, so an empty arr leaves the table empty. The server list
			// is treated as the complete set.
			mydb.execute("DELETE FROM iwantto_webview_item");
			
			if (arr.length() > 0) {
				for (int i=0;i<arr.length();++i)
				{
					IwanttoWebviewItem item = IwanttoWebviewItem.fromJsonObject(ctx, arr.getJSONObject(i));
					
					// Entries that fail to parse (null) or fail valid() are dropped without a
					// trace, and the rest are still stored.
					if (item != null && item.valid()) {
						// The column list must match the iwantto_webview_item definition in
						// DBSchema. Text values go through escapeSql. app_write_feedback_enabled
						// is the only value written without quotes.
						mydb.execute("INSERT INTO iwantto_webview_item (id, webview_url, app_package_name, use_app_session, position_from_top, position_from_bottom, use_external_browser, icon_url, titles, id_groups, show_in_welcome_rightmenu, is_write_feedback_for_newstype, app_write_feedback_enabled) VALUES ('" + item.id + "', '" + escapeSql(item.webview_url) + "', '" + escapeSql(item.app_package_name) + "', '" + item.use_app_session + "', '" + item.position_from_top + "', '" + item.position_from_bottom + "', '" + item.use_external_browser + "', '" + escapeSql(item.icon_url) + "', '" + escapeSql(item.titleJsonArray.toString()) + "', '" + escapeSql(F.joinList(item.id_groups)) + "', '" + item.show_in_welcome_rightmenu + "', '" + escapeSql(item.is_write_feedback_for_newstype) + "', " + item.app_write_feedback_enabled + ")");
					}
				}
			}

			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
	}
	
	//Beacons
	public static void saveBeaconsArray(Context ctx, JSONArray beaconsArr, boolean needtransaction) {
		// Replaces the beacon table with the beacons in beaconsArr. With needtransaction false,
		// the caller owns the transaction, and both the delete and the inserts join it.
		DB mydb = getInstance(ctx);
		try {
			if (needtransaction) mydb.beginTransaction();
			
			//Delete all existing entry in beacon table first
			mydb.execute("DELETE FROM beacon");
			
			// The delete just before this loop clears all old rows, so only beacons present in
			// this array remain afterwards.
			for (int i=0;i<beaconsArr.length();++i)
			{
				JSONObject b = beaconsArr.getJSONObject(i);
				// Each field is read with getInt or getString, so every key is required. A missing
				// key throws JSONException and ends the loop, and the beacons already inserted
				// stay in the open transaction.
				int beaconid = b.getInt("beaconid");
				int groupid = b.getInt("groupid");
				int guarduserid = b.getInt("guarduserid");
				int guardid = b.getInt("guardid");
				String uuid = b.getString("uuid");
				String major = b.getString("major");
				String minor = b.getString("minor");
				String type = b.getString("type");
				String uniqueid = b.getString("uniqueid");
				String brand = b.getString("brand");
				String name = b.getString("name");
				String url = b.getString("url");
				String btoken = b.getString("btoken");
				String lanetype = b.getString("lanetype");
				String direction = b.getString("direction");
				
				// Every value is quoted, including the integer ids. Text fields go through
				// escapeSql.
				mydb.execute("INSERT INTO beacon (beaconid, type, uuid, major, minor, groupid, uniqueid, brand, name, guarduserid, guardid, url, btoken, lanetype, direction) VALUES ('" + beaconid + "', '" + escapeSql(type) + "', '" + escapeSql(uuid) + "', '" + escapeSql(major) + "', '" + escapeSql(minor) + "', '" + groupid + "', '" + escapeSql(uniqueid) + "', '" + escapeSql(brand) + "', '" + escapeSql(name) + "', '" + guarduserid + "', '" + guardid + "', '" + escapeSql(url) + "', '" + escapeSql(btoken) + "', '" + escapeSql(lanetype) + "', '" + escapeSql(direction) + "')");
			}
			
			if (needtransaction) mydb.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (needtransaction) mydb.endTransaction();
		}
	}
	
	//MySettings
	public static void saveMySettings(Context ctx, String fieldname, String value) {
		// Overload that saves one settings field inside its own transaction.
		saveMySettings(ctx, fieldname, value, true);
	}
	/**
	 * Writes one mysettings field on the single row 1.
	 */
	public static void saveMySettings(Context ctx, String fieldname, String value, boolean needtransaction) {
		//the value is left out of the log since it may hold a session id or credentials
		F.log("### UPDATE mysettings SET " + fieldname + " WHERE rowid = 1");
		// fieldname is pasted in as the column name without escaping, so it must be a mysettings
		// column. value is escaped and quoted, so it is always stored as text. needtransaction is
		// handed to executeWithTransaction.
		getInstance(ctx).executeWithTransaction("UPDATE mysettings SET " + fieldname + " = '" + escapeSql(value) + "' WHERE rowid=1", needtransaction);
	}
	/**
	 * Builds a single UPDATE on row 1 from every mysettings column that appears as a key in
	 * jsonobj. Keys that are not columns are ignored, and nothing is written when no key matches.
	 */
	public static void saveMySettingsFromJson(Context ctx, JSONObject jsonobj) {
		// An inner-class instance needs an outer DB object, and the static instance is used
		// directly. So getInstance must have run at least once before this method is called. The
		// new schema reads that instance's current context.
		DBSchema dbschema = instance.new DBSchema();
		
		boolean mysettings_changed = false;
		String query = "UPDATE mysettings SET ";
		String changed_columns = "";
    	
    	try {
	    	// Columns are walked in schema order, not key order. columns.get(0) is the mysettings
	    	// list because DBSchema adds that table at index 0.
	    	for (int i=0; i<dbschema.columns.get(0).size(); i++) {
	    		if (jsonobj.has(dbschema.columns.get(0).get(i))) {
	    			if (mysettings_changed) {
	    				query += ",";
	    				changed_columns += ",";
	    			}
	        		
	        		// For {"name":"N","pushid":"P","x":1} this builds "UPDATE mysettings SET  name
	        		// = 'N', pushid = 'P'". name comes first because it is declared before pushid,
	        		// the commas go in only between pairs, and "x" is skipped.
	        		query += " " + dbschema.columns.get(0).get(i) + " = '" + escapeSql(jsonobj.getString(dbschema.columns.get(0).get(i))) + "'";
	        		changed_columns += " " + dbschema.columns.get(0).get(i);
	        		mysettings_changed = true;
	    		}
	    	}
	    	
	    	// With no matching key the method returns before logging or touching the database.
	    	if (!mysettings_changed) return;
	    	
			query += " WHERE rowid = 1";
			
			//values are left out of the log since they may hold session ids or credentials
			F.log("### UPDATE mysettings SET" + changed_columns + " WHERE rowid = 1");
			
	    	// All matched columns change in one statement, inside the transaction
	    	// executeWithTransaction provides.
	    	getInstance(ctx).executeWithTransaction(query);
    	} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//Users
	public static void saveOneUser(Context ctx, int userid, String name, String md5, String email, String phonenumber) {
		// Short form that passes null for every contact field, for the face photo md5 and for the
		// request date, and asks for its own transaction. On an existing user, those null fields
		// are left unchanged.
		saveOneUser(ctx, userid, name, md5, email, phonenumber, null, null, null, null, null, true);
	}
	/**
	 * Inserts the user when no row has this id, otherwise updates it. On update, a null argument
	 * (except name) means "keep the stored value". It also sets pending flags when a new photo md5
	 * arrives. No catch block is present, so errors propagate after finally ends any transaction
	 * opened here.
	 */
	public static void saveOneUser(Context ctx, int userid, String name, String profile_photo_md5, String email, String phonenumber, String contact_name, String contact_phonenumber, String contact_email, String face_photo_md5, String request_date, boolean needtransaction) {
		// Ids of 0 or below are ignored without any database access.
		if (userid <= 0) return;
		
		DB mydb = getInstance(ctx);
		try {
			if (needtransaction) mydb.beginTransaction();
			
			// One read decides between the insert and update paths, and the same cursor also
			// supplies the stored md5 and pending values below.
			Cursor cursor = mydb.rawQuery("SELECT * FROM users WHERE userid = " + userid);
			
			// Insert path: the cursor is closed at once because no row was found.
			if(cursor.getCount() == 0) {
				cursor.close();
				
				// Nulls become the column defaults used by the schema: empty text, and "0" for
				// photo md5s, which marks "no photo".
				if (contact_name == null) contact_name = "";
				if (contact_phonenumber == null) contact_phonenumber = "";
				if (contact_email == null) contact_email = "";
				if (email == null) email = "";
				if (phonenumber == null) phonenumber = "";
				if (profile_photo_md5 == null) profile_photo_md5 = "0";
				if (face_photo_md5 == null) face_photo_md5 = "0";
				if (request_date == null) request_date = "";
				
				// A photo is pending only when its md5 is non-empty and not "0". For example, md5
				// "abc" gives 1 and null gives "0" and therefore 0.
				int profile_photo_pending = profile_photo_md5 != null && !profile_photo_md5.equals("0") && profile_photo_md5.length() > 0 ? 1 : 0;
				int face_photo_pending = face_photo_md5 != null && !face_photo_md5.equals("0") && face_photo_md5.length() > 0 ? 1 : 0;
				
				// The two pending flags are written differently: the profile one unquoted, the
				// face one quoted.
				mydb.execute("INSERT INTO users (userid, email, name, profile_photo_md5, profile_photo_pending, phonenumber, contact_name, contact_email, contact_phonenumber, face_photo_md5, face_photo_pending, request_date) VALUES (" + userid + ", '" + escapeSql(email) + "', '" + escapeSql(name) + "', '" + escapeSql(profile_photo_md5) + "', " + profile_photo_pending + "," + "'" + escapeSql(phonenumber) + "', '" + escapeSql(contact_name) + "', '" + escapeSql(contact_email) + "', '" + escapeSql(contact_phonenumber) + "', '" + escapeSql(face_photo_md5) + "', '" + face_photo_pending + "', '" + escapeSql(request_date) + "')");
			}else{
				// Update path: the existing row is read so stored values can stand in for null
				// arguments.
				cursor.moveToFirst();
				
				// Each non-null optional field adds a "col = 'value', " piece. The trailing comma
				// and space let the fixed name assignment follow directly in the UPDATE below.
				String ct = "";
				
				if (contact_name != null) {
					ct += "contact_name = '" + escapeSql(contact_name) + "', ";
				}
				
				if (contact_phonenumber != null) {
					ct += "contact_phonenumber = '" + escapeSql(contact_phonenumber) + "', ";
				}
				
				if (contact_email != null) {
					ct += "contact_email = '" + escapeSql(contact_email) + "', ";
				}
				
				if (email != null) {
					ct += "email = '" + escapeSql(email) + "', ";
				}
				
				// Kept to compare with the incoming md5 when deciding whether a new photo must be
				// fetched.
				String saved_profile_photo_md5 = cursor.getString(cursor.getColumnIndex("profile_photo_md5"));
				
				// A null md5 means "unchanged", so the stored value is reused. The comparison
				// below then finds no change.
				if (profile_photo_md5 == null) {
					profile_photo_md5 = saved_profile_photo_md5;
				}
				
				String saved_face_photo_md5 = cursor.getString(cursor.getColumnIndex("face_photo_md5"));
				
				if (face_photo_md5 == null) {
					face_photo_md5 = saved_face_photo_md5;
				}
				
				if (phonenumber != null) {
					ct += "phonenumber = '" + escapeSql(phonenumber) + "', ";
				}
				
				if (request_date != null) {
					ct += "request_date = '" + escapeSql(request_date) + "', ";
				}
				
				// The stored flag is kept unless a different, non-"0" md5 arrives. For example,
				// stored "aaa" with flag 0 and incoming "bbb" gives "1", while incoming "0" clears
				// the md5 but leaves the flag as stored. A flag already at 1 stays 1 here.
				String profile_photo_pending = cursor.getString(cursor.getColumnIndex("profile_photo_pending"));
				if (!saved_profile_photo_md5.equals(profile_photo_md5) && !profile_photo_md5.equals("0")) {
					profile_photo_pending = "1";
				}
				
				String face_photo_pending = cursor.getString(cursor.getColumnIndex("face_photo_pending"));
				// Closed once the last stored value is read, before the cache work and the UPDATE.
				cursor.close();
				if (!saved_face_photo_md5.equals(face_photo_md5) && !face_photo_md5.equals("0")) {
					face_photo_pending = "1";
				}
				
				// Runs whenever the profile flag ends up "1", including a 1 left over from before.
				// A change in face photo alone never clears the cached profile photo.
				if (profile_photo_pending.equals("1")) {
					//drop the cached profile photo so it is fetched again
					GetPhotoIntentService.removeCache(""+userid);
					
					// The file to remove is named "userb-" plus the file name taken from the
					// profile photo URL for this user, inside the app cache directory. Deleting a
					// file that does not exist does no harm.
					String url = ctx.getString(R.string.appspecific_cloud_api_url) + "user/get-profile-photo.php?userid=" + userid;
					String filename = LeafUtility.getFilenameFromPath(url);
					File file = new File(ctx.getCacheDir(), "userb-" + filename);

					file.delete();
				}
				
				// name is always written. Both pending values go in unquoted. For example, a call
				// with only email set produces "UPDATE users SET email = '…',  name = '…' ,
				// profile_photo_md5 = …".
				mydb.execute("UPDATE users SET " + ct + " name = '" + escapeSql(name) + "' , profile_photo_md5 = '" + escapeSql(profile_photo_md5) + "', profile_photo_pending = " + profile_photo_pending + ", face_photo_md5 = '" + escapeSql(face_photo_md5) + "', face_photo_pending = " + face_photo_pending + " WHERE userid = " + userid);
			}
			// Marked successful only when this method owns the transaction. Inside saveUserArray,
			// the outer call decides.
			if (needtransaction) mydb.setTransactionSuccessful();
		} finally {
			if (needtransaction) mydb.endTransaction();
		}
	}
	
	/**
	 * Wraps a single user object in an array so it follows the same parsing and transaction path
	 * as batch saves. Any failure is printed.
	 */
	public static void saveUserJSONObject(Context ctx, JSONObject jsonobj) {
		try {
			JSONArray jsonarr = new JSONArray();
			jsonarr.put(jsonobj);
			DB.saveUserArray(ctx, jsonarr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves a batch of server user objects in one transaction. Each user goes through saveOneUser
	 * with needtransaction false, so all rows share this transaction.
	 */
	public static void saveUserArray(Context ctx, JSONArray jsonarr) {
		// Null or empty input returns before any transaction is opened.
		if(jsonarr == null || jsonarr.length() == 0) return;
		
		DB mydb = getInstance(ctx);
		
		try {
			// The no-argument form is used here for writes, while reads elsewhere pass false.
			mydb.beginTransaction();
			
			for (int i=0; i<jsonarr.length(); i++) {
				JSONObject user = jsonarr.getJSONObject(i);
				
		    	String md5 = "0";
		    	
				// optInt gives 0 for a missing or non-numeric userid, and the check below then
				// skips that entry.
				int userid = user.optInt("userid");
				if (userid > 0) {
					// The photo md5 is taken from the first non-empty key among profilephotomd5,
					// md5 and profile_photo_md5, in that order. If none has a value it stays "0",
					// so an existing user's photo md5 is overwritten with "0".
					if (user.optString("profilephotomd5").length() > 0) md5 = user.getString("profilephotomd5");
					else if (user.optString("md5").length() > 0) md5 = user.getString("md5");
					else if (user.optString("profile_photo_md5").length() > 0) md5 = user.getString("profile_photo_md5");
					
			    	// name is required. A missing name throws JSONException, which ends the whole
			    	// loop, so later users in the array are not saved.
			    	String name = user.getString("name");
			    	
			    	// optString with a null fallback returns null for an absent key, so
			    	// saveOneUser keeps the stored value for each field the server left out.
			    	String email = user.optString("email", null);
			    	String contact_email = user.optString("contact_email", null);
			    	String contact_name = user.optString("contact_name", null);
			    	String contact_phonenumber = user.optString("contact_phonenumber", null);
			    	String phonenumber = user.optString("phonenumber", null); 
			    	
			    	String request_date = user.optString("request_date", null);
			    	
			    	// The face photo md5 is passed as null, so existing users keep it and new
			    	// users get "0". needtransaction false joins the outer transaction.
			    	DB.saveOneUser(ctx, userid, name, md5, email, phonenumber, contact_name, contact_phonenumber, contact_email, null, request_date, false);
				}
			}
			
			mydb.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
	}
	
	//Cart
	public static boolean cartRemoveItem(Context ctx, int storeid, int remove_productid, int remove_index, int qty) {
		// Lowers the quantity of one cart line, found by its position, or removes the line when
		// the quantity reaches zero. It returns true only when the matching line was found and the
		// UPDATE was issued.
		boolean success = false;
		DB mydb = getInstance(ctx);
		try {
			mydb.beginTransaction();
			
			// Each store has at most one cart row, since storeid is the cart table's primary key.
			Cursor cursor = mydb.rawQuery("SELECT * FROM cart WHERE storeid = " + storeid);
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				String items = cursor.getString(cursor.getColumnIndex("items"));
				if (items.length() > 0) {
					JSONArray cartItemsArr = new JSONArray(items);
					if (cartItemsArr.length() > 0) {
						// optJSONObject returns null for an index out of range, so a stale index
						// simply leaves the cart unchanged and returns false.
						JSONObject item = cartItemsArr.optJSONObject(remove_index);
						// The product id at that position must also match, so an index that has
						// shifted since the caller read the cart does not remove the wrong line.
						if (item != null && item.getInt("productid") == remove_productid) {
							// For example, a line with quantity 3 and qty 1 keeps 2. qty 3 or more
							// gives 0 or less, and the whole line is removed.
							int newqty = item.getInt("quantity") - qty;
							if (newqty > 0) {
								cartItemsArr.getJSONObject(remove_index).put("quantity", newqty);
							}else {
								cartItemsArr = LeafUtility.deleteJSONObjectFromJSONArray(cartItemsArr, item);
							}
							//save
							mydb.execute("UPDATE cart SET items = '" + escapeSql(cartItemsArr.toString()) + "', lastupdate = '" + LeafUtility.getSqlDateTimeString() + "' WHERE storeid = " + storeid);
							
							// Reached only after the UPDATE call returned without throwing.
							success = true;
						}
					}
				}
			}
			cursor.close();
			
			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		
		return success;
	}
	/**
	 * Empties the items and remark but keeps the row, including its store name and photo URL. The
	 * result is whatever executeWithTransaction returns.
	 */
	public static boolean cartClearAll(Context ctx, int storeid) {
		DB mydb = getInstance(ctx);
		return mydb.executeWithTransaction("UPDATE cart SET remark = '', items = '' WHERE storeid = " + storeid);
	}
	/**
	 * Overwrites only the remark. Nothing is inserted when the store has no cart row yet.
	 */
	public static boolean cartSaveRemark(Context ctx, int storeid, String remark) {
		DB mydb = getInstance(ctx);
		return mydb.executeWithTransaction("UPDATE cart SET remark = '" + escapeSql(remark) + "' WHERE storeid = " + storeid);
	}
	/**
	 * Appends one line to a store's cart, creating the cart row first if needed, and refreshes the
	 * stored store name, photo URL and timestamp. A product already in the cart is not merged: a
	 * second add creates a separate line.
	 */
	public static boolean cartAddItem(Context ctx, int storeid, Store store, CartItem cartItem) {
		// Non-positive quantities are rejected before any database access.
		if (cartItem.quantity <= 0) return false;
		DB mydb = getInstance(ctx);
		try {
			mydb.beginTransaction();
			// The cursor is read before the insert below, so for a new cart its count stays 0 and
			// the items start empty.
			Cursor cursor = mydb.rawQuery("SELECT * FROM cart WHERE storeid = " + storeid);
			if (cursor.getCount() == 0) {
				// Creates the cart row so the UPDATE at the end has a row to change.
				mydb.execute("INSERT INTO cart (storeid, items) VALUES (" + storeid + ", '');");
			}
			//start with empty items array
			JSONArray cartItems = new JSONArray();
			// Existing items are loaded only when a row was present when the cursor was taken.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String items = cursor.getString(cursor.getColumnIndex("items"));
				if (items.length() > 0) {
					try {
						// If the stored text is not a valid JSON array, the cart starts over as an
						// empty array and the UPDATE below replaces the old text.
						cartItems = new JSONArray(items);
					} catch (Exception e) {
						//keep the empty JSONArray
					}
				}
			}
			cursor.close();
			
			//my attributes
			JSONArray myAttributes = new JSONArray();
			// Attribute ids are copied as plain ints so the stored JSON holds numbers.
			if (cartItem.attributes.size() > 0) {
				for (Integer a : cartItem.attributes) {
					myAttributes.put((int)a);
				}
			}
			
			// The keys written here are the ones later read back: productid and quantity by
			// cartRemoveItem, deliverymethod by cartRemoveObsoleteOrUnsupportedProducts, and
			// leafpoints by getLeafPointsAvailable.
			JSONObject item = new JSONObject();
			item.put("productid", cartItem.productId);
			item.put("quantity", cartItem.quantity);
			item.put("attributes", myAttributes);
			// Stored lower-cased so it can be compared with the plain strings "delivery",
			// "pickup", "cashonpickup", "cashondelivery" and "cashoncommunitypickup" in
			// cartRemoveObsoleteOrUnsupportedProducts.
			item.put("deliverymethod", cartItem.deliveryMethod.toString().toLowerCase());
			item.put("leafpoints", cartItem.useLeafPoints);
			cartItems.put(item);
			
			// Only the store's first photo URL is kept. With a null or empty list the column gets
			// an empty string.
			String storephotourl = store.storePhotoUrls != null && store.storePhotoUrls.size() > 0 ? store.storePhotoUrls.get(0) : "";
			
			// A single UPDATE writes the store details, the full item array and the current time
			// together.
			mydb.execute("UPDATE cart SET storename = '" + escapeSql(store.storeName) + "', storephotourl = '" + escapeSql(storephotourl) + "', items = '" + escapeSql(cartItems.toString()) + "', lastupdate = '" + LeafUtility.getSqlDateTimeString() + "' WHERE storeid = " + storeid);
			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Returns false after printing, while finally still ends the transaction. Reaching the
			// end of the method means the write went through.
			return false;
		} finally {
			mydb.endTransaction();
		}
		return true;
	}
	/**
	 * Reconciles a store's cart with that store's current product list. Lines whose product is
	 * gone, or no longer allows ordering or the line's delivery method, are removed. A null list
	 * means "unknown" and leaves the cart alone.
	 */
	public static void cartRemoveObsoleteOrUnsupportedProducts(Context ctx, int storeid, ArrayList<StoreProduct> allproductsArr) {
		if (allproductsArr == null) return;
		
		// An empty product list means the store sells nothing, so the whole cart is cleared.
		if (allproductsArr.size() == 0) {
			//empty the entire cart for this store
			cartClearAll(ctx, storeid);
		}else {
			DB mydb = getInstance(ctx);
			// The items text is read once. Each removal below goes through cartRemoveItem, which
			// rereads and rewrites the row in its own transaction.
			String cartItems = mydb.queryDBFor1Item("SELECT items FROM cart WHERE storeid =" + storeid);
			if (cartItems.length() > 0) {
				//has some cart items
				try {
					JSONArray arr = new JSONArray(cartItems);
					// Indexes refer to the array as read here. cartRemoveItem reads the stored
					// array again and removes an item only when the product id at index i matches,
					// so the walk goes from the end: a removal leaves the indexes below it in place.
					for (int i=arr.length()-1;i>=0;i--) {
						JSONObject item = arr.getJSONObject(i);
						
						int itemproductid = item.getInt("productid");
						// Older lines may lack deliverymethod. They fall back to the boolean
						// "delivery" key, where true means "delivery" and false or absent means
						// "pickup".
						String itemdeliverymethod = item.optString("deliverymethod", null);
						if (itemdeliverymethod == null) {
							boolean itemisdelivery = item.optBoolean("delivery");
							itemdeliverymethod = itemisdelivery ? "delivery" : "pickup";
						}
						
						boolean foundProduct = false;
						boolean skipProduct = false;
						
						// The first product with the same id decides. The break below stops the
						// search either way.
						for (StoreProduct product : allproductsArr) {
							if (product.productId == itemproductid) {
								foundProduct = true;
							
								// allowOrder is checked first, so a product that cannot be ordered
								// at all is removed whatever its method. A method not in the list
								// below is checked against allowOrder alone.
								if (!product.allowOrder) {
									skipProduct = true;
									F.log("not allow order");
								}else if (itemdeliverymethod.equals("delivery") && !product.allowDelivery) {
									skipProduct = true;
									F.log("not allow delivery");
								}else if (itemdeliverymethod.equals("cashonpickup") && !product.allowCashOnPickup) {
									skipProduct = true;
									F.log("not allow cop");
								}else if (itemdeliverymethod.equals("pickup") && !product.allowPickup) {
									skipProduct = true;
									F.log("not allow pickup");
								}else if (itemdeliverymethod.equals("cashondelivery") && !product.allowCashOnDelivery) {
									skipProduct = true;
									F.log("not allow cod");
								}else if (itemdeliverymethod.equals("cashoncommunitypickup") && !product.allowCashOnCommunityPickup) {
									skipProduct = true;
									F.log("not allow ccop");
								}
								break;
							}
						}
						
						// Removed when the product is missing from the list, or found but not
						// allowed for this line's method.
						if (skipProduct || !foundProduct) {
							//remove from cart 
							F.log("foundProduct=" + foundProduct);
							// Passing the line's full quantity makes cartRemoveItem drop the line
							// instead of lowering it. The index i still matches because removals
							// happen from the end.
							cartRemoveItem(ctx, storeid, itemproductid, i, item.getInt("quantity"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Returns the points still free to spend: Settings.leafpoints minus the leafpoints reserved by
	 * every line in every store's cart. The result is not kept at zero or above.
	 */
	public static int getLeafPointsAvailable(Context ctx) {
		// For example, 500 points with one cart holding lines of 100 and 50, and another holding
		// 0, gives 350.
		int leafpoints = Settings.leafpoints;
		DB mydb = getInstance(ctx);
		try {
			mydb.beginTransaction(false);
			// All carts are read, not just one store's, because reserved points count against a
			// single balance.
			Cursor cursor = mydb.rawQuery("SELECT * FROM cart");
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String items = cursor.getString(cursor.getColumnIndex("items"));
					if (items.length() > 0) {
						try {
							// A cart whose items text does not parse is skipped without a message,
							// so its lines reserve nothing.
							JSONArray cartItemsArr = new JSONArray(items);
							if (cartItemsArr.length() > 0) {
								for (int i=0;i<cartItemsArr.length(); i++) {
									JSONObject item = cartItemsArr.getJSONObject(i);
									// optInt gives 0 for lines without a leafpoints key, such as
									// lines that do not use points.
									int item_leafpoints = item.optInt("leafpoints");
									leafpoints -= item_leafpoints;
								}
							}
						} catch (Exception e) {
						}
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		// If the read fails, the value computed so far is returned, after endTransaction has run.
		return leafpoints;
	}
	
	//Pending Report
	public static void addPendingReportJson(Context ctx, JSONObject report) {
		// A null report is ignored before anything is stored.
		if (report == null) return;
		
		DB mydb = getInstance(ctx);
		
		// The report is stored as JSON text with the current date, and the single statement runs
		// inside executeWithTransaction.
		mydb.executeWithTransaction("INSERT INTO pending_report (report_json, date) VALUES ('" + escapeSql(report.toString()) + "', '" + F.getSqlDateTimeString() + "')");
		
		// Called after the insert, so the new row is already in pending_report when
		// API.sendPendingReport runs.
		API.sendPendingReport(ctx);
	}

	/**
	 * Inner (non-static) class, so it can read the outer DB's context. It fills five parallel
	 * lists: tables, columns, columntypes, constraints and extraqueries. For each table, the same
	 * index must be used in every list, and within a table each column name needs a matching type
	 * at the same position.
	 */
	public class DBSchema extends BaseDBSchema {
		/**
		 * saveDbVersion writes this number into mysettings.dbversion.
		 */
		public static final int DbVersion = 225;
		
		/**
		 * Each list is created fresh, so a new DBSchema always describes the full current schema,
		 * with no entries left from an earlier build.
		 */
		public DBSchema() {
			tables = new ArrayList<String>();
			columns = new ArrayList<ArrayList<String>>();
			columntypes = new ArrayList<ArrayList<String>>();
			constraints = new ArrayList<ArrayList<String>>();
			extraqueries = new ArrayList<ArrayList<String>>();
	
			// tables.add(index, …) inserts at that position. index is kept equal to each list's
			// current size, so these calls append. An index that drifted would shift the entries
			// of earlier tables.
			index = 0;
			
	        // mysettings must stay at index 0. saveMySettingsFromJson and getSettingsColumns both
	        // read columns.get(0) as the settings column list.
	        tables.add(index, "mysettings");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        // rowid is declared as integer primary key. Every settings read and write in DB
	        // targets rowid 1.
	        columns.get(index).add("rowid");						columntypes.get(index).add("integer primary key");
	        columns.get(index).add("userid");	          			columntypes.get(index).add("integer");
	        columns.get(index).add("email");    					columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("name");    						columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("legalname");    				columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("sessionid");					columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("pushid");						columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("dob");							columntypes.get(index).add("text not null default '0000-00-00'");
	        columns.get(index).add("ic");							columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("occupation");					columntypes.get(index).add("text not null default ''");	
	        columns.get(index).add("phonenumber");					columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("home_phonenumber");        		columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("alarm_phonenumber");        	columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("panicpushto");    				columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("panic_email_to");    			columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("locationpublicto");				columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("blocked");						columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("friends");						columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("seenfriends");					columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("friendrequests");        		columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("sentfriendrequests");        	columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("myhome");        				columntypes.get(index).add("text not null default ''");
	        // The integer columns that follow default to 0 unless a different default is written,
	        // so the single settings row starts with those values.
	        columns.get(index).add("lastversioncheck");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("pushid_outsync");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("maxpanicto");					columntypes.get(index).add("integer default 25");
	        columns.get(index).add("managedgroups");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("role_permissions");				columntypes.get(index).add("text default ''"); 
	        columns.get(index).add("lastlocation");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("lastgroupid");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("login_synced");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("introlesson_shown");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("annids_viewed");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("has_ongoing_event");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("panic_active_hours");			columntypes.get(index).add("integer default 6");
	        columns.get(index).add("dbversion");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("lastsynccontact");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("suggestedfriends");				columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("chat_voice_popup");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("lastremind_no_em_contact");		columntypes.get(index).add("integer default 0");
	        columns.get(index).add("notf_last_chatid");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("notf_last_announcementid");		columntypes.get(index).add("integer default 0");
	        columns.get(index).add("notf_last_announcementchatid");	columntypes.get(index).add("integer default 0");
	        columns.get(index).add("notf_last_eventchatid");		columntypes.get(index).add("integer default 0");
	        columns.get(index).add("notf_last_calendareventid");	columntypes.get(index).add("integer default 0");
	        columns.get(index).add("sipcred");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("pending_appointment");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("rcv_nearby_event");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("pending_review");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("auto_add_contact");				columntypes.get(index).add("integer default 1");
	        columns.get(index).add("auto_accept_contact");			columntypes.get(index).add("integer default 1");
	        columns.get(index).add("beacon_ads_distance");			columntypes.get(index).add("text default '4.0'");
	        columns.get(index).add("beacon_opengate_distance");		columntypes.get(index).add("text default '0.5'");
	        columns.get(index).add("beacon_secs_till_next_auto_unlock");		columntypes.get(index).add("integer default 5");
	        columns.get(index).add("beacon_report_idle_secs");		columntypes.get(index).add("integer default 3600");
	        // Holds the points balance. getLeafPointsAvailable starts from Settings.leafpoints,
	        // not from this column.
	        columns.get(index).add("leafpoints");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("iwantto_show_leaf_accounting");	columntypes.get(index).add("integer default 0");
	        columns.get(index).add("iwantto_show_nfc_check_in");	columntypes.get(index).add("integer default 0");
	        columns.get(index).add("iwantto_show_wallet");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("iwantto_show_smart_lock");		columntypes.get(index).add("integer default 1");
	        columns.get(index).add("iwantto_show_make_appointment");			columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_guestlist");		columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_contractor");		columntypes.get(index).add("integer default 0");
	    	columns.get(index).add("iwantto_show_guestlist_delivery");		columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_pre_appointment");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("iwantto_show_visit_friend");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_book_facility");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_access_card");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("iwantto_show_in_out_records");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_home_service");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_application_form");columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_shared_files");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_vp_appointment");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_inspection_appointment");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_my_property");		columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_my_company");		columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_season_pass");		columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_pay_management_fee");		columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_cctv");			columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_sunway_pals");		columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_id_card");			columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_scanner");			columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_my_booking_appointment");		columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_location_check_in");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_power_meter");		columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_wall");			columntypes.get(index).add("integer default 0");
			columns.get(index).add("iwantto_show_calendar");		columntypes.get(index).add("integer default 1");
			columns.get(index).add("iwantto_show_add_friend");			columntypes.get(index).add("integer default 1");
			columns.get(index).add("isgroupreseller");				columntypes.get(index).add("integer default 0");
			columns.get(index).add("settings_show_add_new_resident");columntypes.get(index).add("integer default 0");
			columns.get(index).add("settings_show_report_problem");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("settings_show_beacon_admin");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("settings_show_news_notification");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("settings_show_logout");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("settings_show_integration");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("settings_show_upload_face_photo");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("chatlist_show_whoopie_feedback");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("memberlist_show_whoopie_feedback");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("memberlist_show_suggested_friend");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("chatlist_show_search_tab");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("chatlist_show_member_tab");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("add_friend_show_facebook_tab");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("add_friend_show_search_tab");	columntypes.get(index).add("integer default 0");
			columns.get(index).add("add_friend_show_invite_tab");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("feedback_list_show_completed_tabs");	columntypes.get(index).add("integer default 0");
	        columns.get(index).add("address1");						columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("address2");						columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("postcode");						columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("id_city");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("id_state");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("id_country");					columntypes.get(index).add("integer default 0");
	        // Read by getGroupUserDbMd5. The next column is read by getUserDbMd5.
	        columns.get(index).add("group_user_db_md5");			columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("user_db_md5");					columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("auto_report_sip_logs");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("force_report_sip_logs");		columntypes.get(index).add("integer default 0");
	        columns.get(index).add("force_allow_log_report");		columntypes.get(index).add("integer default 0");
	        columns.get(index).add("auto_report_location");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("auto_report_location_interval_secs");	columntypes.get(index).add("integer default 900");
	        columns.get(index).add("smart_lock_debug");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("smart_lock_control_parameters");columntypes.get(index).add("text default ''");
	        columns.get(index).add("last_location_date");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("enable_map");					columntypes.get(index).add("integer default 1");
	        columns.get(index).add("enable_emergency");				columntypes.get(index).add("integer default 1");
	        // This flag defaults to -1 instead of 0 or 1, unlike most enable_ columns.
	        columns.get(index).add("enable_emergency_receive");		columntypes.get(index).add("integer default -1");
	        columns.get(index).add("emergency_button_explanation");	columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("enable_stores");				columntypes.get(index).add("integer default 1");
	        columns.get(index).add("enable_ai");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("enable_verification_code");		columntypes.get(index).add("integer default 1");
	        columns.get(index).add("register_show_verification_code");	columntypes.get(index).add("integer default 1");
	        columns.get(index).add("register_show_nickname");		columntypes.get(index).add("integer default 1");
	        columns.get(index).add("created_smartlock_shortcut");	columntypes.get(index).add("integer default 0");
	        columns.get(index).add("store_open_url");				columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("store_open_url_inject_js_onload");				columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("store_default_id_store");                     columntypes.get(index).add("integer not null default 0");
	        // The appointment tolerance columns are not null and come with fixed defaults: 30 for
	        // default and minimum, 120 for maximum, 15 for step.
	        columns.get(index).add("appointment_tolerance_default");columntypes.get(index).add("integer not null default 30");
	        columns.get(index).add("appointment_tolerance_min");	columntypes.get(index).add("integer not null default 30");
	        columns.get(index).add("appointment_tolerance_max");	columntypes.get(index).add("integer not null default 120");
	        columns.get(index).add("appointment_tolerance_step");	columntypes.get(index).add("integer not null default 15");
	        columns.get(index).add("website_url");					columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("about_me");						columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("phonenumber_visible_to");		columntypes.get(index).add("text not null default 'none'");
	        columns.get(index).add("email_visible_to");				columntypes.get(index).add("text not null default 'none'");
	        columns.get(index).add("birthday_wish_image_url");		columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("birthday_last_wish_date");		columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("autostart_guide_brand");		columntypes.get(index).add("text not null default 'oppo,xiaomi,asus,huawei,vivo,samsung'");
	        columns.get(index).add("webview_user_agent");			columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("user_manual_pdf_url");			columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("menu_user_manual_pdf_url");		columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("webview_native_actions");		columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("last_app_sync");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("last_nfc_tag_sync");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("appicon_badge_notf_news_days");	columntypes.get(index).add("integer default 14");
	        columns.get(index).add("loginvia");						columntypes.get(index).add("text not null default 'email'");
			columns.get(index).add("nfc_patrol_job_cache");						columntypes.get(index).add("text not null default ''");
			columns.get(index).add("nfc_patrol_report_back_device_info");						columntypes.get(index).add("text not null default ''");
			columns.get(index).add("nfc_patrol_enable_geotagging");					columntypes.get(index).add("integer default 0");
			columns.get(index).add("nfc_patrol_person_name");						columntypes.get(index).add("text not null default ''");
			columns.get(index).add("nfc_patrol_can_change_patrol_by_name");					columntypes.get(index).add("integer default 0");
			columns.get(index).add("nfc_patrol_tag_problems");						columntypes.get(index).add("text not null default ''");
			
			//HAJJUMRAH
			if (DB.this.context.getPackageName().equals("com.leaf.hajjumrah")) {
				// The two columns below are added only when the current context's package name
				// matches that string. So the mysettings column list, and with it the keys
				// saveMySettingsFromJson accepts, depend on which app runs this code.
				columns.get(index).add("tourism_open_url");						columntypes.get(index).add("text not null default ''");
				columns.get(index).add("tourism_open_url_inject_js_onload");	columntypes.get(index).add("text not null default ''");
			}
	        
	        // mysettings declares no table-level constraints, but an empty list is still added so
	        // constraints stays aligned with tables.
	        constraints.add(index, new ArrayList<String>());
	        
	        extraqueries.add(index, new ArrayList<String>());
	        // Makes sure row 1 exists. OR IGNORE leaves an existing row and its values untouched,
	        // so running it again is harmless.
	        extraqueries.get(index).add("INSERT OR IGNORE INTO mysettings (rowid) VALUES (1)");
	        
	        // Every table block starts with this increment, so the next table takes the next
	        // position in all five lists.
	        index++;
	        tables.add(index, "users");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        // One row per user id. saveOneUser inserts or updates it, and getUserObject and
	        // getUserName read it.
	        columns.get(index).add("userid");							columntypes.get(index).add("integer primary key");
	        columns.get(index).add("email");    	 					columntypes.get(index).add("text not null default ''");
	        columns.get(index).add("name");    	 						columntypes.get(index).add("text default ''");
	        columns.get(index).add("contact_name");    	 				columntypes.get(index).add("text default ''");
	        columns.get(index).add("contact_phonenumber");   	 		columntypes.get(index).add("text default ''");
	        columns.get(index).add("contact_email");   	 				columntypes.get(index).add("text default ''");
	        columns.get(index).add("phonenumber");   	 				columntypes.get(index).add("text default ''");
	        // "0" means no photo. saveOneUser marks a photo pending only when the md5 is something
	        // else.
	        columns.get(index).add("profile_photo_md5");				columntypes.get(index).add("text default '0'"); //md5 hash
	        columns.get(index).add("face_photo_md5");					columntypes.get(index).add("text default '0'");
	        // 1 when a newer photo needs fetching, set by saveOneUser. Nothing in this class sets
	        // it back to 0.
	        columns.get(index).add("profile_photo_pending");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("face_photo_pending");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("has_taman");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("request_date");						columntypes.get(index).add("text default ''");
			columns.get(index).add("dummy");		columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        // These two composite indexes cover the name and email columns that hold both account
	        // and contact values.
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_name ON users (name, contact_name);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_email ON users (email, contact_email);");
	        
	        index++;
	        tables.add(index, "emergency_histories");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        // One row per emergency history entry. eventid is declared unique and not null, so the
	        // same event cannot be stored twice.
	        columns.get(index).add("eid");						columntypes.get(index).add("integer primary key");
	        columns.get(index).add("userid");					columntypes.get(index).add("integer not null");
	        columns.get(index).add("msg");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("image_filename");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("sound_filename");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("date");						columntypes.get(index).add("text not null");
	        columns.get(index).add("eventid");					columntypes.get(index).add("integer unique not null");
	        columns.get(index).add("isactive");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("following");				columntypes.get(index).add("integer default 1");
	        columns.get(index).add("lastlocation");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("lastupdate");				columntypes.get(index).add("text");
	        columns.get(index).add("notified");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("saw");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("triggerhome");				columntypes.get(index).add("text not null default ''");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "emergency_chats");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("emergency_chatid");			columntypes.get(index).add("integer primary key");
	        columns.get(index).add("eventid");					columntypes.get(index).add("integer");
	        columns.get(index).add("fromuserid");				columntypes.get(index).add("integer");
	        columns.get(index).add("type");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("message");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("image_filename");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("date");						columntypes.get(index).add("text");
	        columns.get(index).add("read");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("deleted");					columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "conversations");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        // Both ids default to 0, and together they form the primary key declared below, so a
	        // pair can appear only once.
	        columns.get(index).add("withuserid");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("withgroupid");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("lastchatid");				columntypes.get(index).add("integer");
	        columns.get(index).add("dummy");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("draft");					columntypes.get(index).add("text default ''");
	        
	        constraints.add(index, new ArrayList<String>());
	        // A table-level constraint, since a composite key cannot be written as a single column
	        // type.
	        constraints.get(index).add("PRIMARY KEY (withuserid, withgroupid)");
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "chats");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        // Several chat kinds share this table. The two indexes below cover the one-to-one peer
	        // id and the deleted flag.
	        columns.get(index).add("chatid");					columntypes.get(index).add("integer primary key");
	        columns.get(index).add("single_withuserid");		columntypes.get(index).add("integer");
			columns.get(index).add("group_withgroupid");		columntypes.get(index).add("integer");
			columns.get(index).add("group_fromuserid");			columntypes.get(index).add("integer");
	        columns.get(index).add("group_changes");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("isincoming");				columntypes.get(index).add("integer");
	        columns.get(index).add("type");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("message");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("image_filename");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("date");						columntypes.get(index).add("text");
	        columns.get(index).add("read");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("deleted");					columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_single_withuserid ON chats (single_withuserid);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_deleted ON chats (deleted);");
	        
	        index++;
	        tables.add(index, "unsentchats");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        // Each unsent message points to its target through one of the with… id columns, and
	        // each has its own index below.
	        columns.get(index).add("unsentchatid");					columntypes.get(index).add("integer primary key");
	        columns.get(index).add("withuserid");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("withgroupid");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("withannouncementid");	        columntypes.get(index).add("integer default 0");
	        columns.get(index).add("withemergencyeventid");			columntypes.get(index).add("integer default 0");
			columns.get(index).add("withcalendareventid");	        columntypes.get(index).add("integer default 0");
			columns.get(index).add("unsentmessage");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("unsent_image_filename");		columntypes.get(index).add("text default ''");
	        columns.get(index).add("unsent_sound_filename");		columntypes.get(index).add("text default ''");
	        columns.get(index).add("unsent_sticker_json");			columntypes.get(index).add("text default ''");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_withuserid ON unsentchats (withuserid);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_withgroupid ON unsentchats (withgroupid);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_withannouncementid ON unsentchats (withannouncementid);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_withemergencyeventid ON unsentchats (withemergencyeventid);");
			extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_withcalendareventid ON unsentchats (withcalendareventid);");
	        
	        index++;
	        // Feeds getGroupObject, the uid-list helpers and buildGroupData. Most feature flags
	        // below default to 1, and DB's getters compare them with 0 or 1.
	        tables.add(index, "groups");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("groupid");					columntypes.get(index).add("integer primary key");
	        columns.get(index).add("groupname");				columntypes.get(index).add("text");
	        columns.get(index).add("groupdesc");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("owner1userid");				columntypes.get(index).add("integer");
	        columns.get(index).add("datecreated");				columntypes.get(index).add("text");
	        // buildGroupData caches only rows where this is 1, so rows left at the default of 0
	        // never reach the group getters.
	        columns.get(index).add("issystemcreated");			columntypes.get(index).add("integer default 0");
	        // "0" means no photo, and buildGroupData starts no download for it.
	        columns.get(index).add("group_photo_md5");			columntypes.get(index).add("text default '0'");
	        columns.get(index).add("group_photo_pending");		columntypes.get(index).add("integer default 0");
	        // getTamanGroupIDs and getDeveloperGroupIDs filter on this value, and
	        // iHaveResidentialGroup queries it directly.
	        columns.get(index).add("grouptype");				columntypes.get(index).add("text default 'public'");
	        columns.get(index).add("group_developer");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("location"); 				columntypes.get(index).add("text default ''");
	        columns.get(index).add("iscp");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("requestedtojoin");			columntypes.get(index).add("text default ''");
	        // These three user id lists default to empty text. The helpers in DB skip empty lists
	        // with <> '' in SQL.
	        columns.get(index).add("private_uids");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("guardhouse_uids");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("managementoffice_uids");	columntypes.get(index).add("text default ''");
	        columns.get(index).add("wall_enabled");				columntypes.get(index).add("integer default 1");
	        columns.get(index).add("member_invite_enabled");	columntypes.get(index).add("integer default 0");
	        // Defaults to -1, and getIntercomEnabledGroupIDs counts any nonzero value, so a group
	        // with no stored value is treated as intercom-enabled.
	        columns.get(index).add("intercom_enabled");			columntypes.get(index).add("integer default -1");
	        columns.get(index).add("panic_enabled");			columntypes.get(index).add("integer default 1");
	        columns.get(index).add("write_news_enabled");		columntypes.get(index).add("integer default 1");
	        columns.get(index).add("write_notice_enabled");		columntypes.get(index).add("integer default 1");
	        // getWriteFeedbackEnabledGroupIDs tests this for greater than zero, so the default of
	        // 1 counts as enabled.
	        columns.get(index).add("write_feedback_enabled");	columntypes.get(index).add("integer default 1");
	        columns.get(index).add("pre_appointment_enabled");	columntypes.get(index).add("integer default 1");
	        columns.get(index).add("season_pass_enabled");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("visit_friend_enabled");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("guestlist_enabled");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("guestlist_event_pass_enabled");		columntypes.get(index).add("integer default 0");
	    	columns.get(index).add("guestlist_delivery_enabled");		columntypes.get(index).add("integer default 0");
			columns.get(index).add("home_service_enabled");		columntypes.get(index).add("integer default 1");
	        columns.get(index).add("application_form_enabled");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("access_card_enabled");		columntypes.get(index).add("integer default 1");
			columns.get(index).add("in_out_records_enabled");	columntypes.get(index).add("integer default 1");
			columns.get(index).add("shared_files_enabled");		columntypes.get(index).add("integer default 1");
	   		columns.get(index).add("vp_appointment_enabled");	columntypes.get(index).add("integer default 1");
	   		columns.get(index).add("inspection_appointment_enabled");columntypes.get(index).add("integer default 1");
			columns.get(index).add("cctv_enabled");				columntypes.get(index).add("integer default 1");
			columns.get(index).add("book_facility_enabled");	columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("smart_lock_enabled");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("my_property_enabled");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("my_company_enabled");		columntypes.get(index).add("integer default 0");
	    	columns.get(index).add("my_booking_appointment_enabled");	columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("location_check_in_enabled");columntypes.get(index).add("integer default 0");
	    	columns.get(index).add("power_meter_enabled");		columntypes.get(index).add("integer default 0");
	    	columns.get(index).add("calendar_enabled");			columntypes.get(index).add("integer default 1");
			columns.get(index).add("id_card_enabled");  			columntypes.get(index).add("integer default 1");
			columns.get(index).add("scanner_enabled");  			columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("sunway_pals_enabled");		columntypes.get(index).add("integer default 1");
	    	// The flags read with an exact-1 test (member list, NFC check-in, pre-appointment,
	    	// about group, write news) all default to 1.
	    	columns.get(index).add("member_list_enabled");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("about_group_enabled");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("nfc_check_in_enabled");		columntypes.get(index).add("integer default 1");
			columns.get(index).add("nfc_patrol_v2_enabled");		columntypes.get(index).add("integer default 0");
			columns.get(index).add("nfc_patrol_enable_end_route_option");		columntypes.get(index).add("integer default 0");
			columns.get(index).add("memberlist_chat_without_friend");		columntypes.get(index).add("integer default 0");
			columns.get(index).add("wallet_enabled");		columntypes.get(index).add("integer default 0");
			columns.get(index).add("map_enabled");  		columntypes.get(index).add("integer default 0");
	    	columns.get(index).add("news_list_enabled");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("notice_list_enabled");		columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("feedback_list_enabled");columntypes.get(index).add("integer default 1");
	    	columns.get(index).add("hide_bottom_icon_if_disabled");		columntypes.get(index).add("integer default 0");
	    	columns.get(index).add("news_list_display_format");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("notice_list_display_format");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("feedback_list_display_format");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("feedback_list_display_formats");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("feedback_list_select_newstype_first");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("feedback_list_extra_icons");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("feedback_list_extra_filters");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("feedback_categories_api_cache");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("pre_appointment_icon_title");		columntypes.get(index).add("text default ''");
			columns.get(index).add("guestlist_delivery_title");	columntypes.get(index).add("text default ''");
	    	columns.get(index).add("season_pass_icon_title");	columntypes.get(index).add("text default ''");
	    	columns.get(index).add("id_card_icon_title");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("my_booking_appointment_icon_title");columntypes.get(index).add("text default ''");
	    	columns.get(index).add("my_property_icon_title");	columntypes.get(index).add("text default ''");
	    	columns.get(index).add("intercom_icon_title");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("wall_icon_title");			columntypes.get(index).add("text default ''");
	    	columns.get(index).add("calendar_icon_title");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("news_icon_title");			columntypes.get(index).add("text default ''");
	    	columns.get(index).add("feedback_icon_title");		columntypes.get(index).add("text default ''");
			columns.get(index).add("notice_icon_title");		columntypes.get(index).add("text default ''");
	    	columns.get(index).add("write_feedback_icon_title");columntypes.get(index).add("text default ''");
	    	columns.get(index).add("access_card_icon_title");	columntypes.get(index).add("text default ''");
	    	columns.get(index).add("guestlist_event_pass_title");	columntypes.get(index).add("text default ''");
			columns.get(index).add("extra_project_icons");		columntypes.get(index).add("text default ''");
			columns.get(index).add("all_icon_arrangement");     columntypes.get(index).add("text default ''");
			columns.get(index).add("last_nfc_patrol_sync_date_time");     columntypes.get(index).add("text default ''");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "groupusers");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        // A membership row per group and user pair. The primary key below prevents duplicates,
	        // and the userid index below supports lookups by user.
	        columns.get(index).add("groupid");							columntypes.get(index).add("integer");
	        columns.get(index).add("userid");							columntypes.get(index).add("integer");
	        columns.get(index).add("roletype");							columntypes.get(index).add("text default ''");
			columns.get(index).add("extra_info");						columntypes.get(index).add("text default ''");
			columns.get(index).add("chat_without_friend");						columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        constraints.get(index).add("PRIMARY KEY (groupid, userid)");
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_userid ON groupusers (userid);");
	        
	        index++;
	        tables.add(index, "announcements");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        // A single table holds several news types, told apart by newstype, which defaults to
	        // 'news'. That is why so many of its columns get their own index below.
	        columns.get(index).add("announcementid");					columntypes.get(index).add("integer primary key");
	        columns.get(index).add("byuserid");							columntypes.get(index).add("integer default 0");
	        columns.get(index).add("togroupid");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("title");							columntypes.get(index).add("text default ''");
	        columns.get(index).add("label");							columntypes.get(index).add("text default ''");
			columns.get(index).add("label_color");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("content");							columntypes.get(index).add("text default ''");
	        columns.get(index).add("images_filename");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("pdf_filename");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("date");								columntypes.get(index).add("text");
	        columns.get(index).add("lastupdate");						columntypes.get(index).add("text");
	        columns.get(index).add("read");								columntypes.get(index).add("integer default 0");
	        columns.get(index).add("sent");								columntypes.get(index).add("integer default 1");
	        columns.get(index).add("newstype");							columntypes.get(index).add("text default 'news'");
	        columns.get(index).add("notice_touserid");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("chat_enabled");						columntypes.get(index).add("integer default 1");
	        columns.get(index).add("group_chat_enabled");				columntypes.get(index).add("integer default 0");
			columns.get(index).add("group_chat_user_options_popup_enabled");		columntypes.get(index).add("integer default 1");
			columns.get(index).add("group_chat_with_role");				columntypes.get(index).add("text default ''");
			columns.get(index).add("group_chat_button_text");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("notification_enabled");				columntypes.get(index).add("integer default 1");
	        columns.get(index).add("list_icon_url");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("is_feedback_module");				columntypes.get(index).add("integer default -1");
	        columns.get(index).add("id_feedback_category");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("feedback_category_name");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_status");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_status_translated");		columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_status_date");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_can_change_status");		columntypes.get(index).add("integer default -99");
	        columns.get(index).add("feedback_comment");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_house_unitid");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_ticket_number");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_rating");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("feedback_rating_comment");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_ask_resolved");			columntypes.get(index).add("integer default 0");
			columns.get(index).add("feedback_ask_rating_if_status");	columntypes.get(index).add("text default 'resolved'");
			columns.get(index).add("feedback_auto_resolved_hours");		columntypes.get(index).add("integer default 48");
	        columns.get(index).add("feedback_summary");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_summary_filename");		columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_can_change_summary");		columntypes.get(index).add("integer default -99");
	        columns.get(index).add("feedback_can_upload_summary_photo");columntypes.get(index).add("integer default 0");
	        columns.get(index).add("feedback_can_upload_summary_file_extension");columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_job_scope_title");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_job_scope_text");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_job_scope_button_text");	columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_job_scope_button_url");	columntypes.get(index).add("text default ''");
			columns.get(index).add("feedback_severity");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("feedback_can_change_severity");		columntypes.get(index).add("integer default 1");
	        columns.get(index).add("feedback_assigned_to_id_user");		columntypes.get(index).add("text default ''");
	        columns.get(index).add("flexible_ui_items");				columntypes.get(index).add("text default ''");
			columns.get(index).add("feedback_priority");				columntypes.get(index).add("text default ''");
			columns.get(index).add("feedback_due_date");				columntypes.get(index).add("text default ''");
			columns.get(index).add("feedback_id_asset");				columntypes.get(index).add("integer default 0");
			columns.get(index).add("feedback_asset_name");				columntypes.get(index).add("text default ''");
			columns.get(index).add("feedback_id_maintenance_plan");				columntypes.get(index).add("integer default 0");
			columns.get(index).add("feedback_maintenance_plan_name");				columntypes.get(index).add("text default ''");
			columns.get(index).add("deleted");							columntypes.get(index).add("integer default 0");
	        columns.get(index).add("is_sticky");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("is_pinned");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("inner_webview_url");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("inner_webview_height");				columntypes.get(index).add("integer default 0");
			columns.get(index).add("button_url");						columntypes.get(index).add("text default ''");
			columns.get(index).add("button_title");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("dummy");							columntypes.get(index).add("text default ''");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_togroupid ON announcements (togroupid);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_newstype ON announcements (newstype);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_severity ON announcements (feedback_severity);");
            extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_priority ON announcements (feedback_priority);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_sticky ON announcements (is_sticky);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_pinned ON announcements (is_pinned);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_deleted ON announcements (deleted);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_id_asset ON announcements (feedback_id_asset);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_id_maintenance_plan ON announcements (feedback_id_maintenance_plan);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_status ON announcements (feedback_status);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_title ON announcements (title);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_sent ON announcements (sent);");
	        // A composite index in the order newstype, deleted, read, sent.
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_type_deleted_sent_read ON announcements (newstype, deleted, read, sent);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_is_feedback_module ON announcements (is_feedback_module);");
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_due_date ON announcements (feedback_due_date);");
	        
	        index++;
	        tables.add(index, "announcement_chats");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("announcement_chatid");				columntypes.get(index).add("integer primary key");
	        columns.get(index).add("announcementid");					columntypes.get(index).add("integer");
	        columns.get(index).add("fromuserid");						columntypes.get(index).add("integer");
	        columns.get(index).add("message");							columntypes.get(index).add("text default ''");
	        columns.get(index).add("type");								columntypes.get(index).add("text default ''");
	        columns.get(index).add("image_filename");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("date");								columntypes.get(index).add("text");
	        columns.get(index).add("read");								columntypes.get(index).add("integer default 0");
	        columns.get(index).add("deleted");							columntypes.get(index).add("integer default 0");
	        columns.get(index).add("dummy");							columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_read ON announcement_chats (read);");
	        
	        index++;
	        tables.add(index, "calendar_event");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("calendareventid");					columntypes.get(index).add("integer primary key");
	        columns.get(index).add("togroupid");						columntypes.get(index).add("integer");
	        columns.get(index).add("title");							columntypes.get(index).add("text");
	        columns.get(index).add("content");							columntypes.get(index).add("text");
	        columns.get(index).add("images_filename");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("date");								columntypes.get(index).add("text");
	        columns.get(index).add("start_date");						columntypes.get(index).add("text");
	        columns.get(index).add("end_date");							columntypes.get(index).add("text");
	        columns.get(index).add("start_time");						columntypes.get(index).add("text");
	        columns.get(index).add("end_time");							columntypes.get(index).add("text");
	        columns.get(index).add("read");								columntypes.get(index).add("integer default 0");
	        columns.get(index).add("chat_enabled");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("notification_enabled");				columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "calendarevent_chats");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("calendarevent_chatid");				columntypes.get(index).add("integer primary key");
	        columns.get(index).add("calendareventid");					columntypes.get(index).add("integer");
	        columns.get(index).add("fromuserid");						columntypes.get(index).add("integer");
	        columns.get(index).add("message");							columntypes.get(index).add("text default ''");
	        columns.get(index).add("type");								columntypes.get(index).add("text default ''");
	        columns.get(index).add("date");								columntypes.get(index).add("text");
	        columns.get(index).add("read");								columntypes.get(index).add("integer default 0");
	        columns.get(index).add("deleted");							columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "sticker_set");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("sticker_setid");			columntypes.get(index).add("integer primary key");
	        columns.get(index).add("md5");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("name");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("desc");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("groupid");					columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "sticker");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("stickerid");				columntypes.get(index).add("integer primary key");
	        columns.get(index).add("sticker_setid");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("filename");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("ord");						columntypes.get(index).add("integer default 0");
	        columns.get(index).add("local_use_count");			columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_sticker_setid ON sticker (sticker_setid);");
	        
	        index++;
	        // One row per store. cartAddItem inserts it and the other cart helpers update it.
	        tables.add(index, "cart");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("storeid");					columntypes.get(index).add("integer primary key");
	        columns.get(index).add("storename");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("storephotourl");			columntypes.get(index).add("text default ''");
	        // A JSON array of line objects stored as text. An empty string means no items, and
	        // every cart helper checks the length before parsing.
	        columns.get(index).add("items");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("remark");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("lastupdate");				columntypes.get(index).add("text default ''");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        // saveBeaconsArray rebuilds this table on every call, and the index below covers the
	        // uuid, major and minor triple.
	        tables.add(index, "beacon");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("beaconid");					columntypes.get(index).add("integer primary key");
	        columns.get(index).add("type");						columntypes.get(index).add("text");
	        columns.get(index).add("groupid");					columntypes.get(index).add("integer");
	        columns.get(index).add("guardid");					columntypes.get(index).add("integer");
	        columns.get(index).add("guarduserid");				columntypes.get(index).add("integer");
	        columns.get(index).add("uuid");						columntypes.get(index).add("text");
	        columns.get(index).add("major");					columntypes.get(index).add("integer");
	        columns.get(index).add("minor");					columntypes.get(index).add("integer");
	        columns.get(index).add("name");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("lanetype");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("direction");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("uniqueid");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("brand");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("url");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("btoken");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("lastuse");					columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_beacon_uuidmm ON beacon (uuid, major, minor);");
	        
	        index++;
	        tables.add(index, "beacon_history");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        // A separate per-beacon record keyed by its own id. Unlike beacon, its major and minor
	        // are declared as text.
	        columns.get(index).add("beaconhistoryid");			columntypes.get(index).add("integer primary key");
	        columns.get(index).add("uuid");						columntypes.get(index).add("text");
	        columns.get(index).add("major");					columntypes.get(index).add("text");
	        columns.get(index).add("minor");					columntypes.get(index).add("text");
	        columns.get(index).add("lastdetectms");				columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_uuidmm ON beacon_history (uuid, major, minor);");
	        
	        index++;
	        tables.add(index, "store_disabled_advertisement");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("storeid");					columntypes.get(index).add("integer primary key");
	        columns.get(index).add("storename");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("date");						columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "smartdoor");
	    	columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("smartdoorid");				columntypes.get(index).add("integer primary key");
	        columns.get(index).add("doorname");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("id_group");					columntypes.get(index).add("integer default 0");
	        columns.get(index).add("doorsn");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("distancecm");				columntypes.get(index).add("integer");
	        columns.get(index).add("cardnumber");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("doortype");					columntypes.get(index).add("integer default 1");
	        columns.get(index).add("doormac");					columntypes.get(index).add("text default ''");
	        columns.get(index).add("door_version");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("ekey");						columntypes.get(index).add("text default ''");
	        columns.get(index).add("clone_id_smart_lock");		columntypes.get(index).add("text default ''");
	        columns.get(index).add("distancerssi");				columntypes.get(index).add("integer");
	        columns.get(index).add("report_back");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("door_bluetooth_name");		columntypes.get(index).add("text default ''");
	        columns.get(index).add("door_bluetooth_name2");		columntypes.get(index).add("text default ''");
	        columns.get(index).add("door_mechanism");			columntypes.get(index).add("text default 'bluetooth'");
	        columns.get(index).add("qrcode_get_online");		columntypes.get(index).add("integer default 1");
	        columns.get(index).add("open_door_online");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("can_manage");				columntypes.get(index).add("integer default 0");
	        columns.get(index).add("order_index");				columntypes.get(index).add("integer default 99");
	        columns.get(index).add("lock_icon_url");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("cool_down_secs");			columntypes.get(index).add("integer default 0");
	        columns.get(index).add("last_use_epoch");			columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_smartdoor_sn ON smartdoor (doorsn);");
	        
	        index++;
	        tables.add(index, "received_push");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("pushid");					columntypes.get(index).add("integer primary key");
	        columns.get(index).add("uniquekey");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("date");						columntypes.get(index).add("text default ''");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_push_uniquekey ON received_push (uniquekey);");
	        
	        index++;
	        // addPendingReportJson inserts here. reportid as integer primary key gives each row
	        // its own id without the insert naming one.
	        tables.add(index, "pending_report");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("reportid");					columntypes.get(index).add("integer primary key");
	        columns.get(index).add("report_json");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("date");						columntypes.get(index).add("text default ''");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "local_notification_reminder");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("reminder_id");				columntypes.get(index).add("integer primary key");
	        columns.get(index).add("notification_content");		columntypes.get(index).add("text");
	        columns.get(index).add("reminder_type");			columntypes.get(index).add("text");
	        columns.get(index).add("primary_id");				columntypes.get(index).add("text");
	        columns.get(index).add("fire_milliseconds");		columntypes.get(index).add("integer");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        // The columns must match the INSERT in saveIwanttoWebviewItemsArray, which names every
	        // one of them.
	        tables.add(index, "iwantto_webview_item");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("id");						columntypes.get(index).add("integer primary key");
	        columns.get(index).add("webview_url");				columntypes.get(index).add("text default ''");
	        columns.get(index).add("app_package_name");			columntypes.get(index).add("text default ''");
	        columns.get(index).add("use_app_session");			columntypes.get(index).add("integer default 1");
	        columns.get(index).add("position_from_top");		columntypes.get(index).add("integer default -1");
	        columns.get(index).add("position_from_bottom");		columntypes.get(index).add("integer default -1");
	        columns.get(index).add("use_external_browser");		columntypes.get(index).add("integer default 0");
	        columns.get(index).add("icon_url");					columntypes.get(index).add("text not null default ''"); 
	        columns.get(index).add("titles"); 					columntypes.get(index).add("text default ''");
	        // A comma-separated id list. The LIKE patterns in getIwanttoWebviewItemsArray rely on
	        // commas separating the ids.
	        columns.get(index).add("id_groups");				columntypes.get(index).add("text default ''"); 
	        // getIwanttoWebviewItemsArray selects either the rows with 1 or the rows with 0, never
	        // both.
	        columns.get(index).add("show_in_welcome_rightmenu"); columntypes.get(index).add("integer default 0"); 
	        columns.get(index).add("is_write_feedback_for_newstype"); columntypes.get(index).add("text default ''");
	        columns.get(index).add("app_write_feedback_enabled"); columntypes.get(index).add("integer default 1");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "contact_directory");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("id_contact_directory");		columntypes.get(index).add("integer primary key");
	        columns.get(index).add("id_group");					columntypes.get(index).add("integer"); 
	        columns.get(index).add("contact_type");				columntypes.get(index).add("text");
	        columns.get(index).add("contact_name");				columntypes.get(index).add("text");
	        columns.get(index).add("phone_number");				columntypes.get(index).add("text");
	        columns.get(index).add("email_address"); 			columntypes.get(index).add("text"); 			
	        columns.get(index).add("address"); 					columntypes.get(index).add("text");
	        columns.get(index).add("is_police_bantuan"); 		columntypes.get(index).add("integer default 0");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        
	        index++;
	        tables.add(index, "offline_nfc_touch");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("id_offline_nfc_touch");	columntypes.get(index).add("integer primary key");
	        columns.get(index).add("tagid");				columntypes.get(index).add("text");
	        columns.get(index).add("datetime");				columntypes.get(index).add("text");
	        columns.get(index).add("uuid");					columntypes.get(index).add("text");
	        columns.get(index).add("dummy");				columntypes.get(index).add("text");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_datetime ON offline_nfc_touch (datetime);");
	        
	        index++;
	        tables.add(index, "offline_nfc_touch_v2");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("id_offline_nfc_touch_v2");	columntypes.get(index).add("integer primary key");
	        columns.get(index).add("id_tag");				columntypes.get(index).add("integer");
	        columns.get(index).add("datetime");				columntypes.get(index).add("text");
	        columns.get(index).add("uuid");					columntypes.get(index).add("text");
	        columns.get(index).add("action");					columntypes.get(index).add("text");
			columns.get(index).add("skip_reason");				columntypes.get(index).add("text default ''");
			columns.get(index).add("late_reason");				columntypes.get(index).add("text default ''");
			columns.get(index).add("id_route");                 columntypes.get(index).add("integer");
			columns.get(index).add("for_date");                 columntypes.get(index).add("text");
			columns.get(index).add("id_group");                 columntypes.get(index).add("integer");
			columns.get(index).add("route_index");              columntypes.get(index).add("integer");
			columns.get(index).add("checkpoint_index");         columntypes.get(index).add("integer");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_datetime ON offline_nfc_touch_v2 (datetime);");
			extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_id_group ON offline_nfc_touch_v2 (id_group);");
			extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_search_touch ON offline_nfc_touch_v2 (id_group, for_date, id_route, route_index, action, checkpoint_index);");
			extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_search_patrol ON offline_nfc_touch_v2 (id_group, for_date, id_route, route_index, action);");

	        index++;
	        // getNfcTagFromUid looks tags up by uid through the index declared below.
	        tables.add(index, "nfc_tag");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        columns.get(index).add("id_tag");                 		columntypes.get(index).add("integer primary key");
	        columns.get(index).add("id_group");               		columntypes.get(index).add("integer");
	        columns.get(index).add("name");                   		columntypes.get(index).add("text");
	        columns.get(index).add("uid");                    		columntypes.get(index).add("text");
			columns.get(index).add("is_possible_faulty");			columntypes.get(index).add("integer default 0");
			columns.get(index).add("possible_faulty_date");		columntypes.get(index).add("text");
			columns.get(index).add("is_faulty");					columntypes.get(index).add("integer default 0");
			columns.get(index).add("faulty_date");				columntypes.get(index).add("text");
			columns.get(index).add("lat");						columntypes.get(index).add("text");
			columns.get(index).add("lng");						columntypes.get(index).add("text");
	        
	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
	        extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_uid ON nfc_tag (uid);");
	        
	        index++;
	        tables.add(index, "nfc_patrol_route_local");
	        columns.add(index, new ArrayList<String>());
	        columntypes.add(index, new ArrayList<String>());
	        // Unlike the other tables, the key here is text, so it can hold a composite value
	        // built by whoever inserts the row.
	        columns.get(index).add("id_nfc_patrol_route_local");          		columntypes.get(index).add("text primary key");
	        columns.get(index).add("for_date");                 				columntypes.get(index).add("text");
	        columns.get(index).add("route_index");                 				columntypes.get(index).add("integer");
	        columns.get(index).add("id_group");                 				columntypes.get(index).add("integer");
			columns.get(index).add("id_route");                 				columntypes.get(index).add("integer");
			columns.get(index).add("route_name");                 				columntypes.get(index).add("text");
			columns.get(index).add("start_epoch");                 				columntypes.get(index).add("integer");
			columns.get(index).add("start_time_hi");                 			columntypes.get(index).add("text");
			columns.get(index).add("start_time_formatted");                 	columntypes.get(index).add("text");
			columns.get(index).add("start_epoch_with_tolerance");               columntypes.get(index).add("integer");
			columns.get(index).add("start_time_hi_with_tolerance");             columntypes.get(index).add("text");
			columns.get(index).add("start_time_formatted_with_tolerance");      columntypes.get(index).add("text");
			columns.get(index).add("end_epoch");                 				columntypes.get(index).add("integer");
			columns.get(index).add("end_time_hi");                 				columntypes.get(index).add("text");
			columns.get(index).add("end_time_formatted");                 		columntypes.get(index).add("text");
			columns.get(index).add("end_epoch_with_tolerance");                 columntypes.get(index).add("integer");
            columns.get(index).add("end_time_hi_with_tolerance");               columntypes.get(index).add("text");
            columns.get(index).add("end_time_formatted_with_tolerance");        columntypes.get(index).add("text");
			columns.get(index).add("tolerance_minute");                 		columntypes.get(index).add("integer");
			columns.get(index).add("length_minute");                 			columntypes.get(index).add("integer");
			columns.get(index).add("max_late_start_minute");                 	columntypes.get(index).add("integer");
			columns.get(index).add("checkpoints");                 				columntypes.get(index).add("text");
			columns.get(index).add("nfc_patrol_status");                 		columntypes.get(index).add("text");
			columns.get(index).add("nfc_patrol_can_start_patrol");              columntypes.get(index).add("integer");
			columns.get(index).add("nfc_patrol_started");                       columntypes.get(index).add("integer");
            columns.get(index).add("nfc_patrol_started_by_id_user");            columntypes.get(index).add("integer");
			columns.get(index).add("nfc_patrol_started_by_name");				columntypes.get(index).add("text");
	        columns.get(index).add("nfc_patrol_skipped_by_name");				columntypes.get(index).add("text");

	        constraints.add(index, new ArrayList<String>());
	        extraqueries.add(index, new ArrayList<String>());
            extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_for_date ON nfc_patrol_route_local (for_date);");
            extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_route_index ON nfc_patrol_route_local (route_index);");
	                
	        
	        // After the last table, index equals the number of tables listed, 29.
	        index++;
		}
		
		/**
		 * Returns the mysettings column names in declaration order, including rowid and any
		 * package-specific columns added above.
		 */
		public String[] getSettingsColumns() {
	    	return columns.get(0).toArray(new String[columns.get(0).size()]);
	    }
		
		/**
		 * Writes DbVersion into the single settings row through the BaseDB passed in, not through
		 * the shared instance.
		 */
		@Override
		protected void saveDbVersion(BaseDB db) {
			String query = "UPDATE mysettings SET dbversion = " + DbVersion + " WHERE rowid = 1";
	        F.log("### " + query);
			db.execute(query);
		}
	}
}
