/*
 * Maps content-provider calls onto PreferenceStore files without keeping state between calls.
 * query splits the URI path and turns the last segment into a default of the type named by the
 * first. onQuery then picks the typed getter by that default's runtime class. insert and update
 * hand the values and the table segment to the subclass's onInsert, and delete removes one key
 * directly.
 */
package com.vivo.livewallpaper.behavior.settings.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.vivo.livewallpaper.behavior.settings.prefs.PreferenceStore;
import com.vivo.livewallpaper.behavior.util.Logger;

import java.util.List;

/**
 * A key/value store over PreferenceStore, addressed by typed URIs:
 * content://AUTH/{string|integer|long|float|boolean}/<table>/<key>/<default> (query and insert),
 * content://AUTH/delete/<table>/<key> and content://AUTH/puts (insert of several keys).
 * Every query answers one row in the column VALUE_COLUMN.
 */
public abstract class BaseSettingsProvider extends ContentProvider {
    private static final String TAG = "BaseSettingsProvider";

    /**
     * The only column of every query cursor; clients read the answer by this name.
     */
    public static final String VALUE_COLUMN = "SPCOLUMNNAME";

    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        // Nothing to prepare here, since each call opens its preference file when it runs.
        return true;
    }

    /**
     * Reads key field of the file table, typed like its default arg.
     */
    public Object onQuery(Context context, String table, String field, Object arg) {
        // The default's class chooses the getter, e.g. an Integer 5 reads getInt(..., 5); a String
        // default falls through to getString.
        if (arg instanceof Integer) {
            return PreferenceStore.getInt(context, table, field, (Integer) arg);
        } else if (arg instanceof Long) {
            return PreferenceStore.getLong(context, table, field, (Long) arg);
        } else if (arg instanceof Float) {
            return PreferenceStore.getFloat(context, table, field, (Float) arg);
        } else if (arg instanceof Boolean) {
            return PreferenceStore.getBoolean(context, table, field, (Boolean) arg);
        }
        return PreferenceStore.getString(context, table, field, (String) arg);
    }

    /**
     * Stores the values of an insert; table is the URI's table segment, null for /puts.
     */
    public abstract void onInsert(Context context, String table, ContentValues values);

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        Object arg;
        try {
            arg = segments.size() == 4 ? parseValue(segments.get(0), segments.get(3)) : null;
        } catch (NumberFormatException e) {
            arg = null;
        }
        if (arg == null) {
            Logger.logError(TAG, "[query] not support: " + uri);
            // Returning no cursor tells the caller the URI is not understood, which differs from a
            // row that holds the default.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{VALUE_COLUMN});
        cursor.addRow(new Object[]{onQuery(getContext(), segments.get(1), segments.get(2), arg)});
        return cursor;
    }

    private static Object parseValue(String type, String value) {
        switch (type) {
            case "string":
                return value;
            case "integer":
                return Integer.parseInt(value);
            case "long":
                return Long.parseLong(value);
            case "float":
                return Float.parseFloat(value);
            case "boolean":
                // Never throws: any text but true, ignoring case, gives false.
                return Boolean.parseBoolean(value);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        onInsert(getContext(), segments.size() > 1 ? segments.get(1) : null, values);
        // The request URI comes back unchanged; the store has no row id to report.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // An update is handled as an insert, and the count returned is the number of keys
        // supplied, not of keys that changed.
        insert(uri, values);
        return values.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 3 && "delete".equals(segments.get(0))
                && PreferenceStore.remove(getContext(), segments.get(1), segments.get(2))) {
            return 1;
        }
        return 0;
    }
}
