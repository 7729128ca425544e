package com.leaf.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One API call: its form or multipart fields, uploaded files, and the user its session names
 * (null when the session is missing or does not belong to the userid sent).
 */
public class Request {

	public static class Upload {
		public String name;
		public String filename;
		public String contentType;
		public byte[] data;
	}

	public final String endpoint;
	/** the Host header: where the app reached the server */
	public String host;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final List<Upload> files = new ArrayList<Upload>();
	public JSONObject user;

	public Request(String endpoint) {
		this.endpoint = endpoint;
	}

	/** the field, or "" when it was not sent */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int intParam(String name) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int userid() {
		return user == null ? 0 : user.optInt("userid");
	}
}
