/*
 * Holds key, value and type strings for one cloud-sent intent extra, parsed one by one from a JSON
 * array.
 */
package com.leaf.app.obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudAndroidIntent {

	public String key = null;
	public String value = null;
	public String type = null;

	public CloudAndroidIntent() {

	}

	/**
	 * All three keys are required. Any exception is logged and returns null.
	 */
	public static CloudAndroidIntent fromJsonObject(JSONObject obj) {
		try {
			final CloudAndroidIntent intent = new CloudAndroidIntent();
			intent.key = obj.getString("key");
			intent.value = obj.getString("value");
			intent.type = obj.getString("type");
			return intent;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The array must not be null. An empty one gives an empty list, and elements that fail to
	 * parse are skipped.
	 */
	public static ArrayList<CloudAndroidIntent> fromJsonArray(JSONArray array) {
		final ArrayList<CloudAndroidIntent> intents = new ArrayList<CloudAndroidIntent>();

		if (array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				try {

					final CloudAndroidIntent intent = CloudAndroidIntent
							.fromJsonObject(array.getJSONObject(i));
					if (intent != null) {
						intents.add(intent);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return intents;
	}

}
