/*
 * Stands in for the device address book. It registers itself under the contacts authority and
 * answers any query with one row per installed contact, filling each requested column from that
 * contact's {name, number} pair. Inserts, updates, deletes and type lookups change nothing.
 * install has to run before a screen queries contacts.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's address book for the contact screens: name, number, id, sort key per row. */
public class FakeContacts extends ContentProvider {

    /**
     * Static, so it is shared by all provider instances and replaced by each install; before any
     * install, queries return an empty cursor.
     */
    static String[][] rows = new String[0][];

    /** Puts these {name, number} rows into the address book the app reads. */
    static void install(String[]... contacts) {
        rows = contacts;
        // Registers a fresh provider under ContactsContract.AUTHORITY on each call.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Selection, arguments and sort order are ignored, and columns come in projection order.
        MatrixCursor c = new MatrixCursor(projection);
        for (int i = 0; i < rows.length; i++) {
            Object[] row = new Object[projection.length];
            for (int k = 0; k < projection.length; k++) {
                String col = projection[k];
                // The number column gets the second entry and CONTACT_ID gets i + 1 as a long, so
                // two contacts get ids 1 and 2. Any other column, the sort key included, gets the
                // name.
                row[k] = col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? rows[i][1]
                        : col.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? (Object) (long) (i + 1)
                        : rows[i][0];
            }
            c.addRow(row);
        }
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
