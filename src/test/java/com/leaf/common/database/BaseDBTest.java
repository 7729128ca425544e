/*
 * Tests BaseDB with a small notes database. The schema's first table, note, takes its columns from
 * name and type pairs, and its second, mysettings, keeps a dbversion row. Applying a second schema
 * with a changed type and an added column must keep existing rows and leave no temp_note table. A
 * failing statement returns false. The second test holds a transaction on the test thread and
 * checks that another thread's get_permit waits until endTransaction.
 */
package com.leaf.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** BaseDB creates and modifies its schema, and runs one transaction at a time. */
@RunWith(RobolectricTestRunner.class)
public class BaseDBTest {

	/**
	 * Both tests open this database file in the application context.
	 */
	static class NotesDB extends BaseDB {
		NotesDB() {
			super(RuntimeEnvironment.getApplication(), "notes.db");
		}

		/**
		 * An inner class, so each schema is made through a database instance, as in db.new
		 * Schema(...).
		 */
		class Schema extends BaseDBSchema {
			/**
			 * Arguments alternate name and type. ("id", "INTEGER PRIMARY KEY", "title", "TEXT")
			 * gives the columns [id, title] and the types [INTEGER PRIMARY KEY, TEXT]. An odd
			 * count would fail on the missing type.
			 */
			Schema(String... columnsAndTypes) {
				// The five lists are parallel: index 0 is note and index 1 is mysettings.
				tables = new ArrayList<String>(Arrays.asList("note", "mysettings"));
				columns = new ArrayList<ArrayList<String>>();
				columntypes = new ArrayList<ArrayList<String>>();
				constraints = new ArrayList<ArrayList<String>>();
				extraqueries = new ArrayList<ArrayList<String>>();
				ArrayList<String> cols = new ArrayList<String>(), types = new ArrayList<String>();
				for (int i = 0; i < columnsAndTypes.length; i += 2) {
					cols.add(columnsAndTypes[i]);
					types.add(columnsAndTypes[i + 1]);
				}
				columns.add(cols);
				columntypes.add(types);
				constraints.add(new ArrayList<String>());
				extraqueries.add(new ArrayList<String>());
				columns.add(new ArrayList<String>(Arrays.asList("dbversion")));
				columntypes.add(new ArrayList<String>(Arrays.asList("INTEGER")));
				constraints.add(new ArrayList<String>());
				// Seeds the single mysettings row, which saveDbVersion later updates at rowid 1.
				extraqueries.add(new ArrayList<String>(Arrays.asList("INSERT INTO mysettings (dbversion) VALUES (0)")));
			}

			@Override
			protected void saveDbVersion(BaseDB database) {
				// The test expects this update to leave the stored version reading 11 after
				// creation.
				database.execute("UPDATE mysettings SET dbversion = " + DbVersion + " WHERE rowid = 1");
			}
		}
	}

	private static String columnsOf(BaseDB db, String table) {
		db.beginTransaction();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getString(c.getColumnIndex("name"))).append(' ').append(c.getString(c.getColumnIndex("type"))).append(';');
		c.close();
		db.endTransaction();
		return sb.toString();
	}

	@Test
	public void createsThenModifiesSchemaKeepingRows() {
		NotesDB db = new NotesDB();
		db.new Schema("id", "INTEGER PRIMARY KEY", "title", "TEXT").createOrModifyDatabase();
		assertEquals("11", db.queryDBFor1Item("SELECT dbversion FROM mysettings"));
		// The doubled quote escapes the apostrophe, so the stored title is it's.
		assertTrue(db.executeWithTransaction("INSERT INTO note (id, title) VALUES (1, 'it''s')"));

		// A new column and a changed type rebuild the table; shared columns keep their values.
		db.new Schema("id", "INTEGER PRIMARY KEY", "title", "VARCHAR(20)", "body", "TEXT DEFAULT 'none'").createOrModifyDatabase();
		// "INTEGER PRIMARY KEY" reports as INTEGER and "TEXT DEFAULT 'none'" as TEXT, giving this
		// exact string.
		assertEquals("id INTEGER;title VARCHAR(20);body TEXT;", columnsOf(db, "note"));
		assertEquals("it's", db.queryDBFor1Item("SELECT title FROM note WHERE id = 1"));
		// The row that existed before the rebuild takes the new column's default.
		assertEquals("none", db.queryDBFor1Item("SELECT body FROM note WHERE id = 1"));
		// A query that matches no row yields an empty string, not null.
		assertEquals("", db.queryDBFor1Item("SELECT title FROM note WHERE id = 2"));
		assertEquals("0", db.queryDBFor1Item("SELECT COUNT(*) FROM sqlite_master WHERE name = 'temp_note'"));

		// A failing statement is reported, not thrown.
		assertFalse(db.executeWithTransaction("INSERT INTO nosuchtable VALUES (1)"));
	}

	@Test
	public void secondTransactionWaitsForTheFirst() throws Exception {
		final NotesDB db = new NotesDB();
		// The test thread takes the permit first.
		db.beginTransaction();
		final CountDownLatch entered = new CountDownLatch(1);
		Thread other = new Thread(new Runnable() {
			public void run() {
				// get_permit blocks while the first transaction is open; once granted, the thread
				// gives the permit back itself.
				db.get_permit();
				entered.countDown();
				db.semaphore.release();
			}
		});
		other.start();
		// No countdown within 300 ms shows the other thread is still waiting.
		assertFalse(entered.await(300, TimeUnit.MILLISECONDS));
		db.endTransaction();
		assertTrue(entered.await(5, TimeUnit.SECONDS));
	}
}
