/*
 * Builds maps from e-mail addresses and phone numbers to display names, using the device contacts,
 * and caches them on disk with Java serialization. getSerializedContact chooses between the cache
 * and a fresh provider query. The cache is used only when the last sync is within 48 hours and the
 * number of email and phone data rows is unchanged, which hasNewContacts checks. The cache file is
 * a list whose slots hold, in order, the email map, the phone map, the row count and a call-log
 * map; the writer and the reader must keep this order. Both paths sort values into the email or
 * phone map by the same rules.
 */
package com.leaf.app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContactsUtil {

    /**
     * 48 h × 60 min × 60 s = 172800 seconds: the maximum cache age, measured from
     * Settings.lastsynccontact.
     */
    private final static int freshSeconds = 48 * 60 * 60;

    /**
     * Reads the cache file and rebuilds both maps, reclassifying every entry because a key in
     * either map may belong in the other. Any failure, including a missing file or a list with
     * fewer than two slots, is printed and yields an empty SerializedContact.
     */
    private static F.SerializedContact deserializeContacts() {

        F.log("deserializeContacts()");

        FileInputStream fin = null;
        ObjectInputStream ois = null;
        try {
            fin = new FileInputStream(F.CONTACTS_SER_PATH);
            ois = new ObjectInputStream(fin);

            ArrayList<Object> contactmaps = (ArrayList<Object>) ois.readObject();
            F.SerializedContact contact = new F.SerializedContact();
            contact.emails = (LinkedHashMap<String, String>) contactmaps.get(0);
            contact.phones = (LinkedHashMap<String, String>) contactmaps.get(1);

            LinkedHashMap<String, String> nemails = new LinkedHashMap<>();
            LinkedHashMap<String, String> nphones = new LinkedHashMap<>();
            if (contact.phones.size() > 0) {
                for (Map.Entry<String, String> entry : contact.phones.entrySet())
                {
                    String phone = entry.getKey();
                    String name = entry.getValue();
                    if (phone.contains("@")) {
                        if (!nemails.containsKey(phone)) {
                            nemails.put(phone, name);
                        }
                    } else {
                        if (phone.length() > 5) {
                            if (!nphones.containsKey(phone)) {
                                nphones.put(phone, name);
                            }
                        }
                    }
                }
            }
            if (contact.emails.size() > 0) {
                for (Map.Entry<String, String> entry : contact.emails.entrySet())
                {
                    String email = entry.getKey();
                    String name = entry.getValue();
                    // Keys longer than 3 characters that contain @ stay as emails. Any other key
                    // longer than 5 characters moves to phones only if F.validPhoneNumber accepts
                    // it; the rest are dropped.
                    if (email.length() > 3 && email.contains("@")) {
                        if (!nemails.containsKey(email)) {
                            nemails.put(email, name);
                        }
                    } else if (email.length() > 5) {
                        if (F.validPhoneNumber(email)) {
                            if (!nphones.containsKey(email)) {
                                nphones.put(email, name);
                            }
                        }
                    }
                }

            }
            contact.emails = nemails;
            contact.phones = nphones;

            // Slots 2 and 3 are optional, so shorter lists still load; count and calllogs then
            // keep the SerializedContact defaults.
            if (contactmaps.size() >= 3) {
                contact.count = (Integer) contactmaps.get(2);
            }

            if (contactmaps.size() >= 4) {
                contact.calllogs = (LinkedHashMap<String, String>) contactmaps.get(3);
            }

            return contact;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) ois.close();
                if (fin != null) fin.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new F.SerializedContact();
    }

    /**
     * Queries every email and phone row of ContactsContract.Data, ordered by upper-cased display
     * name, so contactcount counts rows: each phone row and each email row counts separately.
     * DATA1 is sorted by the same rules as in deserializeContacts, then the result is written to
     * the cache and returned. A failed write is only printed, so callers still get the fresh maps.
     */
    private static F.SerializedContact getAndSerializeContacts(Context context) {
        F.log("getAndSerializeContacts()");

        LinkedHashMap<String, String> emailmap = new LinkedHashMap<>();
        LinkedHashMap<String, String> phonemap = new LinkedHashMap<>();
        LinkedHashMap<String, String> calllogmap = new LinkedHashMap<>();
        Integer contactcount = 0;

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    "UPPER(" + ContactsContract.Data.DISPLAY_NAME + ") ASC");
            contactcount = cursor.getCount();
            F.log("latest contacts count=" + contactcount);


            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    String data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));

                    String mime = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                    if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                        if (data1.contains("@")) {
                            if (!emailmap.containsKey(data1)) {
                                emailmap.put(data1, name);
                            }
                        } else {
                            if (data1.length() > 5) {
                                if (!phonemap.containsKey(data1)) {
                                    phonemap.put(data1, name);
                                }
                            }
                        }
                    }
                    if (mime.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                        if (data1.length() > 3 && data1.contains("@")) {
                            if (!emailmap.containsKey(data1)) {
                                emailmap.put(data1, name);
                            }
                        } else if (data1.length() > 5) {
                            if(F.validPhoneNumber(data1)) {
                                if (!phonemap.containsKey(data1)) {
                                    phonemap.put(data1, name);
                                }
                            }
                        }
                    }

                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A failed query records a count of 0 but keeps any rows already read, so the next
            // hasNewContacts call compares against 0.
            contactcount = 0;
        } finally {
            // On success the cursor is already closed, so it is closed here only when an exception
            // left it open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        ArrayList<Object> contactsalllist = new ArrayList<>();
        contactsalllist.add(emailmap);
        contactsalllist.add(phonemap);
        contactsalllist.add(contactcount);
        // This method always writes the call-log map empty; the slot order must match the indexes
        // read in deserializeContacts.
        contactsalllist.add(calllogmap);
        try {
            FileOutputStream fout = new FileOutputStream(F.CONTACTS_SER_PATH);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(contactsalllist);
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        F.SerializedContact contact = new F.SerializedContact();
        contact.emails = emailmap;
        contact.phones = phonemap;
        contact.count = contactcount;
        contact.calllogs = calllogmap;
        return contact;
    }

    /**
     * Returns the cache only when all of these hold: useCache is set, the file exists, the last
     * sync time is positive and no older than freshSeconds, and hasNewContacts finds no change.
     * Example: a sync 3600 seconds ago is inside 172800, so an unchanged row count returns the
     * cached maps. Otherwise the method optionally shows a toast, then queries the provider and
     * rewrites the cache.
     */
    public static F.SerializedContact getSerializedContact(final Context context, boolean useCache, boolean toastIfNotUseCache, boolean syncAsyncIfNewContact) {

        if (useCache) {
            File sercontact = new File(F.CONTACTS_SER_PATH);
            if (sercontact.exists()) {
                long recentseconds = Settings.lastsynccontact;
                if (recentseconds > 0) {
                    if ( (recentseconds > LeafUtility.getEpochSeconds() - (freshSeconds))
                            && !hasNewContacts(context)) {
                        return deserializeContacts();
                    }
                }
            }
        }

        // The toast is posted through runOnUiThread, so only an Activity context gets one.
        if (toastIfNotUseCache && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LeafUtility.toastLong(context, context.getString(R.string.wait_getting_contact));
                }
            });
        }

        return getAndSerializeContacts(context);
    }

    /**
     * Without contact permission it reports no change, so getSerializedContact then relies on the
     * age test alone. It loads the whole cache just to read the stored row count.
     */
    private static boolean hasNewContacts(Context context) {

        if (!F.hasContactPermission(context)) {
            return false;
        }

        boolean changed = false;
        int currentcontactcounts = 0;

        long recentseconds = Settings.lastsynccontact;
        if (recentseconds > 0) {
            File sercontact = new File(F.CONTACTS_SER_PATH);
            if (sercontact.exists()) {

                F.SerializedContact serializedContact = deserializeContacts();
                int oricontactcounts = serializedContact.count;
                F.log("contacts oricount=" + oricontactcounts);

                ContentResolver cr = context.getContentResolver();

                // compare the current number of email and phone rows with the cached count
                try {
                    Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
                            new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                            "UPPER(" + ContactsContract.Data.DISPLAY_NAME + ") ASC");
                    currentcontactcounts = cursor.getCount();

                    cursor.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed query leaves currentcontactcounts at 0, so any non-zero cached count
                // reads as changed. Only the counts are compared, so an edit that keeps the number
                // of rows gives false. Example: cached 120 and now 121 gives true.
                changed = currentcontactcounts != oricontactcounts;
                if (changed) {
                    F.log("changed in total contacts count. currcount=" + currentcontactcounts + " ; oricount=" + oricontactcounts);

                }
            }
        }

        return changed;
    }


}
