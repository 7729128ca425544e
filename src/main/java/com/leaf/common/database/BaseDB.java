/*
 * Wraps one SQLite database file behind a single fair permit, so only one caller at a time holds
 * an open connection and transaction. Callers use beginTransaction, then execute or rawQuery, then
 * setTransactionSuccessful and endTransaction; each begin opens a fresh helper and database and
 * each end closes them and returns the permit. The nested BaseDBSchema compares each table's live
 * columns with a declared layout and creates or rebuilds tables to match, copying across the
 * columns both share.
 */
package com.leaf.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class BaseDB {
	// If you change the database schema, you must increment the database
	// version.
	private final int DATABASE_VERSION = 1;

	protected Context context;
	protected SQLiteHelper sqLiteHelper;
	protected SQLiteDatabase sqLiteDatabase;
	protected String DATABASE_NAME;
	
	/**
	 * One permit, handed out first come first served. It isn't reentrant, so a thread that began a
	 * transaction must end it before beginning another or it blocks forever.
	 */
	protected final Semaphore semaphore = new Semaphore(1, true);

	public class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
	
	protected BaseDB(Context c, String dbname){
		context = c;
		DATABASE_NAME = dbname;
	}

	/**
	 * Builds a new helper on every call and stores it and the database in the fields that
	 * rawQuery, execute and the transaction methods use, so those only work after this has run.
	 */
	public SQLiteDatabase getDb() {
		sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();

		return sqLiteDatabase;
	}
	
	/**
	 * If interrupted while waiting, it still waits for the permit and then restores the interrupt
	 * flag, so the caller always leaves holding a permit for endTransaction to release.
	 */
	public void get_permit(){
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			semaphore.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
	}
	
	public void beginTransaction(){
		beginTransaction(true);
	}
	
	public void beginTransaction(boolean exclusive){
		get_permit();
		getDb();
		// Below API 11 the non-exclusive call isn't available, so an exclusive transaction is used
		// there whatever was asked.
		if(exclusive || Build.VERSION.SDK_INT < 11){
			sqLiteDatabase.beginTransaction();
		}else{
			// Non-exclusive mode is paired with write-ahead logging, which lets reads go on while
			// the transaction writes.
			sqLiteDatabase.enableWriteAheadLogging();
			sqLiteDatabase.beginTransactionNonExclusive();
		}
	}

	public void setTransactionSuccessful() {
		sqLiteDatabase.setTransactionSuccessful();
	}

	/**
	 * Errors while ending or closing are only logged, so the release at the end still runs and the
	 * permit isn't lost.
	 */
	public void endTransaction() {
		try {
			sqLiteDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (sqLiteHelper != null)
				sqLiteHelper.close();
			if (sqLiteDatabase != null)
				sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		semaphore.release();
	}

	public Cursor rawQuery(String strSQL) {
		return sqLiteDatabase.rawQuery(strSQL, null);
	}

	public void execute(String strSQL) {
		sqLiteDatabase.execSQL(strSQL);
	}

	public void execute(String strSQL, Object[] bindArgs) {
		sqLiteDatabase.execSQL(strSQL, bindArgs);
	}

	public void executeMultipleSQL(String strSQL) {
		// Splits on every semicolon and skips empty pieces, such as after a trailing one: "A;B;"
		// runs A then B.
		String rows[] = strSQL.split(";");
		LeafUtility.log("row = "+strSQL);
		for (String row : rows) {
			if (row.length() > 0) {
				sqLiteDatabase.execSQL(row);
			}
		}
	}

	public long getAffectedRowCount() {
		// changes() counts rows touched by the latest INSERT, UPDATE or DELETE on this connection,
		// so call it before endTransaction closes the database.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT changes()", null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			long ret = cursor.getLong(0);
			cursor.close();
			LeafUtility.log("affectedRowCount = " + ret);
			return ret;
		} else {
			cursor.close();
			return 0;
		}
	}

	public boolean executeWithTransaction(String strSQL) {
		return executeWithTransaction(strSQL, true);
	}

	/**
	 * With needtransaction false the caller must already hold a transaction from beginTransaction,
	 * since execute uses the open database field. Any exception is logged and returned as false;
	 * with a transaction it is then ended without being marked successful, so its changes roll
	 * back.
	 */
	public boolean executeWithTransaction(String strSQL, boolean needtransaction) {
		try {
			if (needtransaction)
				beginTransaction();
			execute(strSQL);
			if (needtransaction)
				setTransactionSuccessful();
			if (!needtransaction)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (needtransaction)
				endTransaction();
		}
		return true;
	}

	public String queryDBFor1Item(String strSQL) {
		return queryDBFor1Item(strSQL, true);
	}

	/**
	 * Returns the first column of the first row as text, or an empty string when there are no
	 * rows. Exceptions aren't caught here; the finally block still ends the transaction and frees
	 * the permit before they propagate.
	 */
	public String queryDBFor1Item(String strSQL, boolean needtransaction) {
		String ret = "";
		try {
			if (needtransaction) {
				beginTransaction(false);
			}
			Cursor cursor = rawQuery(strSQL);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ret = cursor.getString(0);
			}
			cursor.close();
			if (needtransaction) {
				setTransactionSuccessful();
			}
		} finally {
			if (needtransaction) {
				endTransaction();
			}
		}
		return ret;
	}

	public static String escapeSql(String s) {
		// Doubles single quotes for use inside a quoted SQL literal, e.g. O'Neil becomes O''Neil;
		// a null argument becomes the text null.
		return ("" + s).replace("'", "''");
	}
	
	public static String escapeSql(int i) {
		return "" + i;
	}

	/**
	 * Subclasses fill the lists as parallel arrays by table index: tables.get(i) is described by
	 * columns.get(i), columntypes.get(i) in the same length and order, constraints.get(i) appended
	 * after the columns, and extraqueries.get(i) run after the table is created.
	 */
	abstract public class BaseDBSchema {
		public int DbVersion = 11;
		public ArrayList<String> tables;
		public ArrayList<ArrayList<String>> columns;
		public ArrayList<ArrayList<String>> columntypes;
		public ArrayList<ArrayList<String>> constraints;
		public ArrayList<ArrayList<String>> extraqueries;
		public int index = 0;

		public void createOrModifyDatabase() {
			LeafUtility.log("BaseDB: createOrModifyDatabase()");
			BaseDB database = BaseDB.this;
			Cursor cursor = null;
			try {
				// The whole pass runs in one exclusive transaction, so it must not be called while
				// this thread holds the permit; on any exception nothing is marked successful and
				// every change rolls back.
				database.beginTransaction();
				for (int i = 0; i < tables.size(); i++) {
					// table_info yields one row per existing column, so zero rows means the table
					// doesn't exist yet.
					cursor = database.rawQuery("PRAGMA table_info("
							+ tables.get(i) + ")");
					LeafUtility.log("BaseDB: table = "+tables.get(i));
					if (cursor.getCount() == 0) {
						LeafUtility.log("need to create table: " + tables.get(i));
						String strSQL = "CREATE TABLE IF NOT EXISTS "
								+ tables.get(i) + " (";
						for (int j = 0; j < columns.get(i).size(); j++) {
							if (j > 0) {
								strSQL += ", ";
							}
							strSQL += columns.get(i).get(j) + " "
									+ columntypes.get(i).get(j);
						}
						for (int j = 0; j < constraints.get(i).size(); j++) {
							strSQL += ", " + constraints.get(i).get(j);
						}
						strSQL += ");";
						database.execute(strSQL);

						for (int j = 0; j < extraqueries.get(i).size(); j++) {
							database.execute(extraqueries.get(i).get(j));
						}
					} else {
						boolean redo = false;
						// A different column count forces a rebuild without checking names or
						// types.
						if (cursor.getCount() != columns.get(i).size()) {
							LeafUtility
									.log(tables.get(i)
											+ ": have different column count. ori="
											+ cursor.getCount()
											+ " ; new="
											+ columns.get(i).size());
							redo = true;
						} else {
							cursor.moveToFirst();
							int index = -1;
							while (!cursor.isAfterLast()) {
								index = columns.get(i).indexOf(
										cursor.getString(cursor
												.getColumnIndex("name")));
								if (index == -1) {
									redo = true;
									LeafUtility.log(cursor.getString(cursor.getColumnIndex("name")) + "cannot be found in " + tables.get(i));
									break;
								}
								String strtype = columntypes.get(i).get(index);
								String[] str = cursor.getString(cursor.getColumnIndex("type")).split(" ");
								String strcmp = str[0];
								// Only the first word of the stored type is compared, and it must
								// begin the declared type: stored INTEGER matches declared INTEGER
								// NOT NULL, but stored TEXT against declared INTEGER triggers a
								// rebuild.
								if (strtype.indexOf(strcmp) != 0) {
									redo = true;
									LeafUtility.log(cursor.getString(cursor.getColumnIndex("name")) + "(" + strcmp + ") has different column type than original (" + strtype + ")");
									break;
								}
								cursor.moveToNext();
							}
						}
						if (redo) {
							// Rebuild: rename the old table, create it fresh with the declared
							// layout, copy the shared columns over, then drop the renamed copy.
							database.execute("ALTER TABLE "
									+ tables.get(i)
									+ " RENAME TO 'temp_" + tables.get(i)
									+ "'");
							String strSQL = "CREATE TABLE IF NOT EXISTS "
									+ tables.get(i) + " (";
							for (int j = 0; j < columns.get(i).size(); j++) {
								if (j > 0) {
									strSQL += ", ";
								}
								strSQL += columns.get(i).get(j) + " "
										+ columntypes.get(i).get(j);
							}
							for (int j = 0; j < constraints.get(i).size(); j++) {
								strSQL += ", " + constraints.get(i).get(j);
							}
							strSQL += ");";
							database.execute(strSQL);

							for (int j = 0; j < extraqueries.get(i).size(); j++) {
								database.execute(extraqueries.get(i).get(j));
							}

							ArrayList<String> oldcolumns = new ArrayList<String>();
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								// Inserting at the front reverses the order, which doesn't matter
								// because the common list follows the new column order.
								oldcolumns.add(0, cursor.getString(cursor.getColumnIndex("name")));
								cursor.moveToNext();
							}
							ArrayList<String> commoncolumns = getCommonDBColumns(columns.get(i), oldcolumns);
							String commonstr = LeafUtility.joinList(commoncolumns);
							// Data in columns dropped from the layout is lost, and newly added
							// columns take their default values.
							database.execute("INSERT OR REPLACE INTO "
									+ tables.get(i) + " (" + commonstr
									+ ") SELECT " + commonstr + " FROM temp_"
									+ tables.get(i));
							database.execute("DROP TABLE IF EXISTS temp_"+ tables.get(i));
						}
					}
					cursor.close();
				}
				LeafUtility.log("BaseDB: createOrModifyDatabase() done");
				// The version is saved inside the transaction, so it is kept only if the schema
				// changes commit too.
				saveDbVersion(database);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				LeafUtility.log("STILL FAIL TO CREATE TABLE");
				LeafUtility.reportLogNow(database.context);
			} finally {
				// The last table's cursor can still be open when an exception broke out of the
				// loop.
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				database.endTransaction();
			}
		}

		private ArrayList<String> getCommonDBColumns(ArrayList<String> newcolumns, ArrayList<String> oldcolumns) {
			ArrayList<String> ret = new ArrayList<String>();
			for (int i = 0; i < newcolumns.size(); i++) {
				if (oldcolumns.indexOf(newcolumns.get(i)) != -1) {
					ret.add(newcolumns.get(i));
				}
			}
			return ret;
		}

		/**
		 * Subclasses record the schema version through the given database while its transaction is
		 * still open.
		 */
		abstract protected void saveDbVersion(BaseDB database);
	}
}
