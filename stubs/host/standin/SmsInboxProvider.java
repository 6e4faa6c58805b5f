/*
 * Stand-in for the device's SMS store (the telephony provider, authority "sms"), of which the app
 * reads the inbox, content://sms/inbox, with no projection, selection or sort order: all columns,
 * newest first. It keeps the inbox rows in memory; SMS delivery files each message here as the
 * device's SMS app does.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SmsInboxProvider extends ContentProvider {

    public static final String AUTHORITY = "sms";

    private static final String[] COLUMNS = {
            Telephony.Sms._ID,
            Telephony.Sms.ADDRESS,
            Telephony.Sms.DATE,
            Telephony.Sms.DATE_SENT,
            Telephony.Sms.READ,
            Telephony.Sms.TYPE,
            Telephony.Sms.BODY,
            Telephony.Sms.SERVICE_CENTER,
    };

    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    /** Creates the provider and registers it for authority "sms" in the Robolectric environment. */
    public static SmsInboxProvider register() {
        return Robolectric.setupContentProvider(SmsInboxProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkInbox(uri);
        if (selection != null || sortOrder != null) {
            throw new UnsupportedOperationException("Only the whole inbox, newest first, is kept here");
        }
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<ContentValues> newestFirst = new ArrayList<>(rows);
        newestFirst.sort((a, b) -> Long.compare(b.getAsLong(Telephony.Sms.DATE), a.getAsLong(Telephony.Sms.DATE)));
        for (ContentValues row : newestFirst) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        checkInbox(uri);
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(Telephony.Sms._ID, id);
        row.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        if (row.get(Telephony.Sms.DATE) == null) {
            row.put(Telephony.Sms.DATE, System.currentTimeMillis());
        }
        if (row.get(Telephony.Sms.READ) == null) {
            row.put(Telephony.Sms.READ, 0);
        }
        rows.add(row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not change the inbox");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not change the inbox");
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/sms";
    }

    private static void checkInbox(Uri uri) {
        if (!Telephony.Sms.Inbox.CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Only " + Telephony.Sms.Inbox.CONTENT_URI + " is kept here, not " + uri);
        }
    }
}
