/*
 * Holds one beacon record loaded from a database row. fromCursor reads each column by name and
 * copies the values onto a new instance. distance is not read from the cursor and stays 0.0 until
 * set elsewhere.
 */
package com.leaf.app.obj;

import android.database.Cursor;

public class LeafBeacon {
	public int groupid, beaconid, guarduserid, guardid;
	public String uuid, type, uniqueid, direction, name, url, lanetype, btoken;
	public long lastuse;
	public int major, minor;
	/**
	 * Not one of the columns fromCursor reads.
	 */
	public double distance;
	
	/**
	 * The cursor must already be positioned on a row; every listed column is looked up by name on
	 * each call.
	 */
	public static LeafBeacon fromCursor(Cursor c) {
		
		int beaconid = c.getInt(c.getColumnIndex("beaconid"));
		String uuid = c.getString(c.getColumnIndex("uuid"));
		String uniqueid = c.getString(c.getColumnIndex("uniqueid"));
		int major = c.getInt(c.getColumnIndex("major"));
		int minor = c.getInt(c.getColumnIndex("minor"));
		String type = c.getString(c.getColumnIndex("type"));
		// The lastuse column is read as a long, unlike the int identifiers.
		long lastuse = c.getLong(c.getColumnIndex("lastuse"));
		int groupid = c.getInt(c.getColumnIndex("groupid"));
		int guarduserid = c.getInt(c.getColumnIndex("guarduserid"));
		int guardid = c.getInt(c.getColumnIndex("guardid"));
		String btoken = c.getString(c.getColumnIndex("btoken"));
		
		String url = c.getString(c.getColumnIndex("url"));
		String name = c.getString(c.getColumnIndex("name"));
		String lanetype = c.getString(c.getColumnIndex("lanetype"));
		String direction = c.getString(c.getColumnIndex("direction"));
		
		LeafBeacon lb = new LeafBeacon();
		lb.beaconid = beaconid;
		lb.type = type;
		lb.lastuse = lastuse;
		lb.guarduserid = guarduserid;
		lb.uuid = uuid;
		lb.major = major;
		lb.minor = minor;
		lb.guardid = guardid;
		lb.groupid = groupid;
		lb.uniqueid = uniqueid;
		lb.btoken = btoken;
		lb.url = url;
		lb.name = name;
		lb.lanetype = lanetype;
		lb.direction = direction;
		
		return lb;
		
		
	}
	
		

}
