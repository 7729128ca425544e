package com.leaf.cctv.object;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One camera as the server describes it. type is "mjpeg", "iframe", "image", "rtsp", "webcam",
 * "webcam.1" or "webcam@N"; cred is Base64 of "user:pass". oriJsonString keeps the whole source
 * object text, so a viewer screen can be given the camera as it came.
 */
public class CameraSource {
	public String type;
	public String url;
	public String localurl = "";
	public String cred = "";
	public int orientation = -1; // -1 leaves the orientation to the camera
	public int groupid;
	public String groupname;
	public String name;
	public boolean is_private;
	public String oriJsonString;

	/**
	 * type and url are required. A missing one makes the method return null.
	 */
	public static CameraSource fromJsonObject(Context context, JSONObject o) {
		try {
			CameraSource c = new CameraSource();
			c.oriJsonString = o.toString();
			c.type = o.getString("type");
			c.url = o.getString("url");
			c.localurl = o.optString("localurl");
			c.cred = o.optString("cred");
			c.orientation = o.optInt("orientation", -1);
			c.groupid = o.optInt("groupid");
			c.groupname = o.optString("groupname");
			c.name = o.optString("name");
			c.is_private = o.optInt("is_private") == 1;
			return c;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * ja must not be null. Entries that fail to parse are skipped, and order is kept.
	 */
	public static ArrayList<CameraSource> fromJsonArray(Context context, JSONArray ja) {
		ArrayList<CameraSource> cs = new ArrayList<CameraSource>();
		for (int i = 0; i < ja.length(); i++) {
			try {
				CameraSource c = CameraSource.fromJsonObject(context, ja.getJSONObject(i));
				if (c != null)
					cs.add(c);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cs;
	}
}
