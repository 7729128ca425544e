/*
 * Keeps a local SQLite copy of country, state and city lists behind one shared AddressDB, which
 * every static helper gets through getInstance. The first getInstance call runs checkVersion,
 * which compares the stored schema version and probes each table, and rebuilds the database
 * through AddressDBSchema when either check fails. The save methods turn server JSON into rows
 * inside one transaction each. The getters read rows back into ordered lists or maps, and each
 * read runs inside the false form of beginTransaction.
 */
package com.leaf.app.database;

import android.content.Context;
import android.database.Cursor;

import com.leaf.app.obj.DbCountry;
import com.leaf.app.util.F;
import com.leaf.common.database.BaseDB;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressDB extends BaseDB {

	/**
	 * Created on the first getInstance call and shared by every static helper in the class.
	 */
	private static AddressDB instance;
	
	protected AddressDB(Context context) {
		super(context, "Address.db");
	}
	
	/**
	 * Each call swaps in the caller's context. After one successful check, the checkVersion call
	 * returns at once.
	 */
	public static AddressDB getInstance(Context context) {
		if (instance == null) {
			instance = new AddressDB(context);
		} else {
			instance.context = context;
		}
		instance.checkVersion();
		return instance;
	}
	
	/**
	 * Set only when the stored version matches and every table answers a probe; after a rebuild it
	 * stays false, so the next getInstance checks again.
	 */
	private boolean checkedVersion;
	
	/**
	 * Rebuild cases: no myversion row 1, a stored dbversion that differs from DbVersion (for
	 * example 4 against 5), or any exception, such as a missing table, while checking.
	 */
	public void checkVersion() {
		if (checkedVersion) {
			return;
		}
		boolean recreate = false;
		try {
			beginTransaction(false);
			Cursor c = rawQuery("SELECT * FROM myversion WHERE rowid=1");
			if (c.getCount() > 0) {
				c.moveToFirst();
				if (c.getInt(c.getColumnIndex("dbversion")) == AddressDBSchema.DbVersion) {
					F.log("dbversion not changed, ignore");
				} else {
					F.log("dbversion changed, needcreate");
					recreate = true;
				}
			} else {
				recreate = true;
			}
			c.close();
			
			// make sure every table of the schema can still be read
			if (!recreate) {
				AddressDBSchema schema = new AddressDBSchema();
				for (String table : schema.tables) {
					Cursor cursor = rawQuery("SELECT * FROM " + table + " LIMIT 1");
					cursor.close();
				}
			}
			setTransactionSuccessful();
		} catch(Exception e) {
			recreate = true;
		} finally {
			endTransaction();
		}
		// Runs after endTransaction, so the schema is rebuilt outside the checking transaction.
		if (recreate) {
			F.log("needCreate AddressDB!!!");
			AddressDBSchema schema = new AddressDBSchema();
			schema.createOrModifyDatabase();
		} else {
			checkedVersion = true;
		}
	}
	
	/**
	 * Returns the md5 kept in row 1 of myversion, which saveAddressJson writes only in its
	 * replace-all mode; the schema default is an empty string.
	 */
	public static String getAddressDbMd5(Context context) {
		AddressDB db = getInstance(context);
		return db.queryDBFor1Item("SELECT md5 FROM myversion WHERE rowid = 1");
	}
		
	public static String getCountryName(Context context, int id_country) {
		// A zero or negative id returns an empty string without opening the database.
		if (id_country <= 0) {
			return "";
		}
	 	AddressDB db = getInstance(context);
		return db.queryDBFor1Item("SELECT country_name FROM country WHERE id_country = " + id_country);
	}
	
	public static String getStateName(Context context, int id_state) {
		if (id_state <= 0) {
			return "";
		}
	 	AddressDB db = getInstance(context);
		return db.queryDBFor1Item("SELECT state_name FROM state WHERE id_state = " + id_state);
	}

	public static String getCityName(Context context, int id_city) {
		if (id_city <= 0) {
			return "";
		}
	 	AddressDB db = getInstance(context);
		return db.queryDBFor1Item("SELECT city_name FROM city WHERE id_city = " + id_city);
	}

// country, state, city
	
	public static void saveCountriesJson(Context context, JSONArray jArray) {
		AddressDB db = getInstance(context);
		try {
			db.beginTransaction();
			
			// Clears the table first, so countries missing from the array are removed. If an
			// element lacks id_country, country_name or country_display_name, getInt or getString
			// throws and setTransactionSuccessful is skipped for the whole batch, including this
			// delete.
			db.execute("DELETE FROM country");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jo = jArray.getJSONObject(i);
				int id_country = jo.getInt("id_country");
				String country_name = jo.getString("country_name");
				String country_display_name = jo.getString("country_display_name");
				// The optional keys fall back to priority 0, otp_ready 0, an empty dialing code
				// and a minimum length of 9, which matches the column default in the schema.
				int country_priority = jo.optInt("country_priority");
				int otp_ready = jo.optInt("otp_ready", 0);
				String dialing_code = jo.optString("dialing_code");
				int minimum_phonenumber_length = jo.optInt("minimum_phonenumber_length", 9);
				// REPLACE overwrites any row with the same id_country primary key, and text values
				// go through escapeSql before they are joined into the SQL.
				db.execute("REPLACE INTO country (id_country, country_name, country_display_name, country_priority, otp_ready, dialing_code, minimum_phonenumber_length) VALUES (" +
						id_country + ", '" + BaseDB.escapeSql(country_name) +
						"', '" + BaseDB.escapeSql(country_display_name) + "', '" + country_priority + "', '" + otp_ready + "', '" + BaseDB.escapeSql(dialing_code) + "', '" + minimum_phonenumber_length + "');");
			}
			db.setTransactionSuccessful();
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	
	}
	
	/**
	 * Does nothing unless hasnew is true. When deleteOtherCountries is true, states and cities are
	 * fully replaced and the md5 is stored. Otherwise rows are merged, and INSERT OR IGNORE keeps
	 * an existing row with the same id: state 10 "A" stays "A" even if the JSON sends 10 "B".
	 */
	public static void saveAddressJson(Context context, JSONObject jo, boolean deleteOtherCountries) {
		if (jo.optBoolean("hasnew")) {
			AddressDB db = getInstance(context);
			try {
				db.beginTransaction();
				
				JSONArray jArray;
				
				// A missing state or city array throws, which skips setTransactionSuccessful for
				// everything in this call.
				jArray = jo.getJSONArray("state");
				if (deleteOtherCountries) {
					db.execute("DELETE FROM state");
				}
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jstate = jArray.getJSONObject(i);
					int id_state = jstate.getInt("id_state");
					int id_country = jstate.getInt("id_country");
					String state_name = jstate.getString("state_name");
					db.execute("INSERT OR IGNORE INTO state (id_state, id_country, state_name) VALUES (" +
							id_state + ", " + id_country +
							", '" + BaseDB.escapeSql(state_name) + "');");
				}
				
				jArray = jo.getJSONArray("city");
				if (deleteOtherCountries) {
					db.execute("DELETE FROM city");
				}
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jstate = jArray.getJSONObject(i);
					int id_city = jstate.getInt("id_city");
					int id_state = jstate.getInt("id_state");
					String city_name = jstate.getString("city_name");
					db.execute("INSERT OR IGNORE INTO city (id_city, id_state, city_name) VALUES (" +
							id_city + ", " + id_state +
							", '" + BaseDB.escapeSql(city_name) + "');");
				}
				if (deleteOtherCountries) {
					// In replace-all mode the md5 key is required, and a merge leaves the stored
					// md5 unchanged.
					db.execute("UPDATE myversion SET md5 = '" + BaseDB.escapeSql(jo.getString("md5")) + "' WHERE rowid = 1");
				}					
				
				db.setTransactionSuccessful();
				
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Entries follow the order from getCountryObjects, highest priority first and then by name,
	 * and each id appears once because id_country is the primary key.
	 */
	public static LinkedHashMap<Integer, String> getCountriesIdCountryAndCountryName(Context context, String extraWhere) {
		LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
		ArrayList<DbCountry> bs = getCountryObjects(context, extraWhere);
		for (DbCountry b : bs) {
			result.put(b.id_country, b.country_name);
		}
		return result;
	}
	
	public static ArrayList<DbCountry> getCountryObjects(Context context) {
		return getCountryObjects(context, "");
	}

	/**
	 * A null or empty condition reads every country. A condition that, after trimming and
	 * upper-casing, does not start with WHERE gets a prefix, so "otp_ready = 1" becomes "WHERE
	 * otp_ready = 1". If anything throws, the rows collected so far are returned.
	 */
	public static ArrayList<DbCountry> getCountryObjects(Context context, String extraconditions) {
		AddressDB db = getInstance(context);
		ArrayList<DbCountry> result = new ArrayList<>();
		try {
			db.beginTransaction(false);
			String q = "WHERE ";
			String ext = "";
			if (extraconditions != null && extraconditions.length() > 0) {
				ext = extraconditions;
				if (!ext.toUpperCase().trim().startsWith("WHERE")) {
					ext = q + ext;
				}
			}
			Cursor c = db.rawQuery("SELECT * FROM country " + ext + " ORDER BY country_priority DESC, country_name ASC");
			// The getCount guard skips the loop for an empty result; each row becomes one
			// DbCountry built from the cursor at its current position.
			if (c.getCount() > 0) {			
				c.moveToFirst();
				while(!c.isAfterLast()) {
					result.add(new DbCountry(c));
					c.moveToNext();
				}
			}
			c.close();
			db.setTransactionSuccessful();

		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
		return result;
	}
	
	/**
	 * Returns the states of one country sorted by name, as an empty map when there are none or
	 * when the query fails.
	 */
	public static LinkedHashMap<Integer, String> getStates(Context context, int id_country) {
		AddressDB db = getInstance(context);
		LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
		try {
			db.beginTransaction(false);
			Cursor c = db.rawQuery("SELECT * FROM state WHERE id_country = " + id_country + " ORDER BY state_name ASC");
			if (c.getCount() > 0) {			
				c.moveToFirst();
				while(!c.isAfterLast()) {
					result.put(c.getInt(c.getColumnIndex("id_state")), 
							c.getString(c.getColumnIndex("state_name"))
							);
					c.moveToNext();
				}
			}
			c.close();
			db.setTransactionSuccessful();
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * Same pattern as getStates, keyed by id_state and filling city id to city name.
	 */
	public static LinkedHashMap<Integer, String> getCities(Context context, int id_state) {
		AddressDB db = getInstance(context);
		LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
		try {
			db.beginTransaction(false);
			Cursor c = db.rawQuery("SELECT * FROM city WHERE id_state = " + id_state + " ORDER BY city_name ASC");
			if (c.getCount() > 0) {			
				c.moveToFirst();
				while(!c.isAfterLast()) {
					result.put(c.getInt(c.getColumnIndex("id_city")), 
							c.getString(c.getColumnIndex("city_name"))
							);
					c.moveToNext();
				}
			}
			c.close();
			db.setTransactionSuccessful();
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Describes the tables through parallel lists that share an index: entry i of columns,
	 * columntypes, constraints and extraqueries all belong to tables entry i. Each block must add
	 * to every list at the same index before index++.
	 */
	public class AddressDBSchema extends BaseDBSchema {
		
		/**
		 * checkVersion compares this against the stored dbversion, so changing it forces a rebuild
		 * on the next check.
		 */
		public static final int DbVersion = 5;	

		public AddressDBSchema() {
			super();
			
			tables = new ArrayList<String>();
			columns = new ArrayList<ArrayList<String>>();		
			columntypes = new ArrayList<ArrayList<String>>();
			constraints = new ArrayList<ArrayList<String>>();
			extraqueries = new ArrayList<ArrayList<String>>();
				
			index = 0;
			
			tables.add(index, "myversion");
			columns.add(index,new ArrayList<String>());
			columntypes.add(index,new ArrayList<String>());
			columns.get(index).add("rowid");columntypes.get(index).add("integer primary key");
			columns.get(index).add("dbversion");columntypes.get(index).add("integer default 0");		
			columns.get(index).add("md5");columntypes.get(index).add("text default ''");		
			constraints.add(index, new ArrayList<String>());
			extraqueries.add(index, new ArrayList<String>());
			// Seeds row 1 so that the UPDATE statements on rowid = 1 in this class have a row to
			// change.
			extraqueries.get(index).add("INSERT OR IGNORE INTO myversion (rowid) VALUES (1)");
			
			index++;
			
			tables.add(index, "country");
			columns.add(index,new ArrayList<String>());
			columntypes.add(index,new ArrayList<String>());
			columns.get(index).add("id_country");columntypes.get(index).add("integer primary key");
			columns.get(index).add("country_name");columntypes.get(index).add("text default ''");
			columns.get(index).add("country_display_name");columntypes.get(index).add("text default ''");
			columns.get(index).add("country_priority");columntypes.get(index).add("integer default 0");
			columns.get(index).add("otp_ready");columntypes.get(index).add("integer default 0");
			columns.get(index).add("dialing_code");columntypes.get(index).add("text default ''");
			// A default of 9 matches the optInt fallback in saveCountriesJson.
			columns.get(index).add("minimum_phonenumber_length");columntypes.get(index).add("integer default 9");
			constraints.add(index, new ArrayList<String>());
	 		extraqueries.add(index, new ArrayList<String>());
	 		extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_otp_ready ON country (otp_ready);");
			
			index++;
			
			tables.add(index, "state");
			columns.add(index, new ArrayList<String>());
			columntypes.add(index, new ArrayList<String>());
			columns.get(index).add("id_state");columntypes.get(index).add("integer primary key");
			columns.get(index).add("id_country");columntypes.get(index).add("integer");
			columns.get(index).add("state_name");columntypes.get(index).add("text default ''");
			constraints.add(index, new ArrayList<String>());
			extraqueries.add(index, new ArrayList<String>());
			extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_id_country ON state (id_country);");
			
			index++;
			
			tables.add(index, "city");
			columns.add(index, new ArrayList<String>());
			columntypes.add(index, new ArrayList<String>());
			columns.get(index).add("id_city");columntypes.get(index).add("integer primary key");
			columns.get(index).add("id_state");columntypes.get(index).add("integer");
			columns.get(index).add("city_name");columntypes.get(index).add("text default ''");
			columns.get(index).add("dummy");columntypes.get(index).add("integer");
			constraints.add(index, new ArrayList<String>());
			extraqueries.add(index, new ArrayList<String>());
			extraqueries.get(index).add("CREATE INDEX IF NOT EXISTS idx_id_state ON city (id_state);");
			
			index++;
		}
		
		@Override
		protected void saveDbVersion(BaseDB db) {
		 	// Stamps row 1 with the current DbVersion, the value checkVersion reads back on later
		 	// runs.
		 	db.execute("UPDATE myversion SET dbversion = " + DbVersion + " WHERE rowid = 1");
		}
		
	} // AddressDBSchema
	
	
} // AddressDB
