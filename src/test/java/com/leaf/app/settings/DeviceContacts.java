/*
 * Stands in for the device's contacts app as a content provider that serves a static list of rows,
 * each holding a display name, an e-mail address or phone number, and its MIME type. install()
 * resets the list to three rows and registers the provider for the contacts authority. add() can
 * append more rows at any time, and every query reads the list afresh, so rows added after install
 * show up at the next query. Writes, deletes, updates and type lookups do nothing.
 */
package com.leaf.app.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's contacts app, as ContactsContract.Data rows: a name and an e-mail address or phone number each. */
public class DeviceContacts extends ContentProvider {

	/**
	 * Shared by install, add and query, each row in the order name, address, MIME type; being
	 * static, it is the one list every query serves.
	 */
	static final List<String[]> ROWS = new ArrayList<String[]>();

	/** starts the contacts app with Grace and Henry in it */
	public static void install() {
		// Clearing first means each install starts from exactly these three rows, whatever earlier
		// calls added.
		ROWS.clear();
		add("Grace Lee", "grace@example.com");
		add("Henry Ong", "henry@example.com");
		// Henry has two rows, one e-mail and one phone; query returns both, so any filtering by
		// type is up to the caller.
		add("Henry Ong", "+60121112222");
		// Registers this class under ContactsContract.AUTHORITY, so resolver queries on contacts
		// URIs in the test reach query below.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	/** a contact's e-mail address or phone number */
	public static void add(String name, String address) {
		// Any address containing "@" is typed as e-mail and everything else as phone;
		// "+60121112222" becomes a phone row.
		ROWS.add(new String[]{name, address, address.contains("@") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
				: ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The column order must match the row arrays; the URI, projection, selection and sort
		// order are ignored, so every row comes back.
		MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1, ContactsContract.Data.MIMETYPE});
		for (String[] row : ROWS) c.addRow(row);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
