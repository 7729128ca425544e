/*
 * Builds lock records from rows of the local smartdoor table, and reads or writes each lock's
 * last-use time there. fromSettings runs one query inside a transaction and turns each row into an
 * object through fromCursor. It drops bluetooth locks whose MAC, serial or key is incomplete. It
 * then attaches every lock that lists clone ids to those locks' clones lists and removes it from
 * the top level. The last-use pair works on the last_use_epoch column keyed by door_id.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.database.Cursor;

import com.leaf.app.database.DB;
import com.leaf.app.util.F;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SmartLockDevice {

	public String door_name, door_sn, door_bluetooth_name, door_bluetooth_name2, ekey, card_number, door_mac;
	public String door_mechanism = "bluetooth", lock_icon_url = "";
	public int door_id, door_type=1, door_version=0, id_group, report_back=0, current_rssi=-99999, distance_rssi; //door_type: 1 = bluetooth
	/**
	 * Door ids, as strings, that fromSettings matches against its map keys, which are built from
	 * door_id.
	 */
	public ArrayList<String> clone_id_smart_lock;
	public int qrcode_get_online=1, open_door_online=0;
	/**
	 * Filled only by fromSettings, with the locks that name this one in their clone_id_smart_lock.
	 */
	public ArrayList<SmartLockDevice> clones = new ArrayList<>();
	public boolean can_manage = false;
	public int cool_down_secs=0;

	/**
	 * Reads the cursor's current row into a new lock without moving the cursor; every column is
	 * looked up by name, so the row must carry all of them.
	 */
	public static SmartLockDevice fromCursor(Cursor cursor){
		SmartLockDevice out = new SmartLockDevice();

		out.door_id = cursor.getInt(cursor.getColumnIndex("smartdoorid"));
		out.door_name = cursor.getString(cursor.getColumnIndex("doorname"));
		out.door_sn = cursor.getString(cursor.getColumnIndex("doorsn"));
		out.door_type = cursor.getInt(cursor.getColumnIndex("doortype"));
		out.id_group = cursor.getInt(cursor.getColumnIndex("id_group"));
		// door_mac and ekey are stored as returned by F.sslDismiss, not as the raw column values.
		out.door_mac = F.sslDismiss(cursor.getString(cursor.getColumnIndex("doormac")));
		out.door_version = cursor.getInt(cursor.getColumnIndex("door_version"));

		out.ekey = F.sslDismiss(cursor.getString(cursor.getColumnIndex("ekey")));
		out.card_number = cursor.getString(cursor.getColumnIndex("cardnumber"));
		out.distance_rssi = cursor.getInt(cursor.getColumnIndex("distancerssi"));
		out.clone_id_smart_lock = LeafUtility.splitStringToArrayList(cursor.getString(cursor.getColumnIndex("clone_id_smart_lock")));
		out.door_bluetooth_name = cursor.getString(cursor.getColumnIndex("door_bluetooth_name"));
		// Example: a type 1 lock with serial 1234 and an empty bluetooth name gets "RD-1234".
		if (out.door_bluetooth_name.length()==0 && out.door_type==1){
			out.door_bluetooth_name = "RD-" + out.door_sn;
		}
		out.door_bluetooth_name2 = cursor.getString(cursor.getColumnIndex("door_bluetooth_name2"));
		out.door_mechanism = cursor.getString(cursor.getColumnIndex("door_mechanism"));
		out.qrcode_get_online = cursor.getInt(cursor.getColumnIndex("qrcode_get_online"));
		out.report_back = cursor.getInt(cursor.getColumnIndex("report_back"));
		// True when the row's can_manage column is 1 or F.isAdmin() returns true.
		out.can_manage = cursor.getInt(cursor.getColumnIndex("can_manage"))==1 || F.isAdmin();
		out.lock_icon_url = cursor.getString(cursor.getColumnIndex("lock_icon_url"));
		out.cool_down_secs = cursor.getInt(cursor.getColumnIndex("cool_down_secs"));
		out.open_door_online = cursor.getInt(cursor.getColumnIndex("open_door_online"));

		return out;
	}




	/**
	 * Returns the top-level locks in query order: qrcode first, then internet, then the rest, each
	 * group sorted by order_index, id_group and doorname. A LinkedHashMap keyed by door_id keeps
	 * that order and allows lookups by clone id; a repeated door_id replaces the earlier value but
	 * keeps its first position. If the query throws, the exception is printed and the rows read so
	 * far are still returned.
	 */
	public static ArrayList<SmartLockDevice> fromSettings(android.content.Context context) {
		LinkedHashMap<String, SmartLockDevice> out = new LinkedHashMap<>();


		DB db = DB.getInstance(context);
		Cursor cursor = null;
		try{
			// The transaction is marked successful only after the cursor is closed; the finally
			// block ends it on every path.
			db.beginTransaction(false);

			cursor = db.rawQuery("SELECT * FROM smartdoor ORDER BY CASE " +
					"WHEN door_mechanism = 'qrcode' THEN 1 " +
					"WHEN door_mechanism = 'internet' THEN 2 " +
					"ELSE 3 END, order_index ASC, id_group ASC, doorname ASC");

			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					SmartLockDevice obj = fromCursor(cursor);
					if (obj.door_mechanism.equals("bluetooth")){
						// bluetooth locks without complete credentials are skipped
						if (obj.door_mac.length()==0 || obj.door_sn.length()==0 || obj.ekey.length() < 68) {
							// The cursor must advance before continue, or the loop would read the
							// same row forever.
							cursor.moveToNext();
							continue;
						}
					}
					out.put(obj.door_id + "", obj);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			// Closes the cursor only when the try block threw before its own close.
			if (cursor != null && !cursor.isClosed()) cursor.close();
			db.endTransaction();
		}



		// Removal is deferred to cloneids, because removing from the map while iterating its entry
		// set would throw ConcurrentModificationException. Example: lock 7 lists [3, 9] and only 3
		// was loaded; 7 joins 3's clones, id 9 is ignored, and 7 leaves the top level.
		ArrayList<String> cloneids = new ArrayList<>();
		if (out.size() > 0){
			for (Map.Entry<String, SmartLockDevice> e : out.entrySet()){
				SmartLockDevice d = e.getValue();
				if (d.clone_id_smart_lock.size() > 0){
					for (int i = 0; i < d.clone_id_smart_lock.size(); i++){
						String doorid = d.clone_id_smart_lock.get(i);
						if (out.containsKey(doorid)){
							out.get(doorid).clones.add(d);
						}
					}
					cloneids.add(e.getKey());
				}
			}
			if (cloneids.size() > 0){
				for (int i = 0; i < cloneids.size(); i++){
					out.remove(cloneids.get(i));
				}
			}
		}


		ArrayList<SmartLockDevice> out2 = new ArrayList<>();
		for (Map.Entry<String, SmartLockDevice> e : out.entrySet()){
			out2.add(e.getValue());
		}
		return out2;
	}




	public static void saveLastUseEpochSecond(android.content.Context context, SmartLockDevice d, long epoch){
		F.log("SmartLockDevice: saveLastUseEpochSecond doorid=" + d.door_id + " ; epoch=" + epoch);
		DB.getInstance(context).executeWithTransaction("UPDATE smartdoor SET last_use_epoch = '" + epoch + "' WHERE smartdoorid = " + d.door_id);
	}

	/**
	 * The stored text is converted with F.parseLongOrDefault, with 0L passed as the default.
	 */
	public static long getLastUseEpochSecond(android.content.Context context, SmartLockDevice d){
		String val = DB.getInstance(context).queryDBFor1Item("SELECT last_use_epoch FROM smartdoor WHERE smartdoorid = " + d.door_id);
		long out = F.parseLongOrDefault(val, 0L);
		F.log("SmartLockDevice: getLastUseEpochSecond doorid=" + d.door_id + " ; epoch=" + out);
		return out;
	}

}
