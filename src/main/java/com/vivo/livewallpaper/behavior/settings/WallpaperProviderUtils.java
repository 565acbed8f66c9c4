/*
 * Reads and writes integer and string values in the behavior settings ContentProvider by encoding
 * the value type, table, key and value or default into the path of a content URI. Reads go through
 * queryInt with type 101 and default -111. Writes go through putInt or putString as inserts that
 * carry the value both in the URI and in ContentValues. The public getters and setters only fix
 * the table and key names, which match each other everywhere except in getAppliedWallpaperId.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class WallpaperProviderUtils {
    /**
     * The cursor column from which queryInt reads the value.
     */
    public static String columnName = "SPCOLUMNNAME";
    public static String authority = "com.vivo.livewallpaper.behavior.settings.BehaviorProvider";

    /**
     * This reads the same table as getWallpaperId, but with the key selected_wallpaper_and_applied,
     * which the provider answers with the selected id only while this wallpaper is applied.
     */
    public static int getAppliedWallpaperId(Context context, String provider) {
        String table = "selected_wallpaper";
        String key = "selected_wallpaper_and_applied";
        return queryInt(context, provider, table, key);
    }

    private static int queryInt(Context context, String provider, String table, String key) {
        Uri uri = buildUri(provider, 101, table, key, -111);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // -111 is returned both for a null cursor and for an empty one, so callers cannot tell a
        // missing value from a stored -111.
        int result = -111;
        if (cursor == null) {
            return result;
        }
        // Only the first row is read.
        if (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(columnName);
            result = cursor.getInt(columnIndex);
        }
        cursor.close();
        return result;
    }

    /**
     * The type code picks the path segment: 100 string, 101 integer, 102 long, 104 float and 105
     * boolean, each followed by table, key and the value's text. 106 builds a delete path with no
     * value, 107 the bare puts path, and any other code gives null. The methods here use only 100
     * and 101.
     */
    private static Uri buildUri(String provider, int type, String table, String key, Object defaultValue) {
        StringBuilder uriStr = new StringBuilder();
        switch (type) {
            case 100:
                uriStr.append("content://");
                uriStr.append(provider);
                uriStr.append("/string/");
                uriStr.append(table);
                uriStr.append("/");
                uriStr.append(key);
                uriStr.append("/");
                uriStr.append(defaultValue);
                return Uri.parse(uriStr.toString());
            case 101:
                uriStr.append("content://");
                uriStr.append(provider);
                uriStr.append("/integer/");
                uriStr.append(table);
                uriStr.append("/");
                uriStr.append(key);
                uriStr.append("/");
                uriStr.append(defaultValue);
                return Uri.parse(uriStr.toString());
            case 102:
                uriStr.append("content://");
                uriStr.append(provider);
                uriStr.append("/long/");
                uriStr.append(table);
                uriStr.append("/");
                uriStr.append(key);
                uriStr.append("/");
                uriStr.append(defaultValue);
                return Uri.parse(uriStr.toString());
            case 104:
                uriStr.append("content://");
                uriStr.append(provider);
                uriStr.append("/float/");
                uriStr.append(table);
                uriStr.append("/");
                uriStr.append(key);
                uriStr.append("/");
                uriStr.append(defaultValue);
                return Uri.parse(uriStr.toString());
            case 105:
                uriStr.append("content://");
                uriStr.append(provider);
                uriStr.append("/boolean/");
                uriStr.append(table);
                uriStr.append("/");
                uriStr.append(key);
                uriStr.append("/");
                uriStr.append(defaultValue);
                return Uri.parse(uriStr.toString());
            case 106:
                uriStr.append("content://");
                uriStr.append(provider);
                uriStr.append("/delete/");
                uriStr.append(table);
                uriStr.append("/");
                uriStr.append(key);
                return Uri.parse(uriStr.toString());
            case 107:
                uriStr.append("content://");
                uriStr.append(provider);
                uriStr.append("/puts");
                return Uri.parse(uriStr.toString());
            default:
                return null;
        }
    }

    /**
     * Writes under the table and key that getWallpaperId reads, so a successful write is visible
     * through it.
     */
    public static boolean setSelectedWallpaperId(Context context, String provider, int id) {
        String subPath = "selected_wallpaper";
        String columnKey = "selected_wallpaper";
        return putInt(context, provider, subPath, columnKey, id);
    }

    /**
     * A null value appears as the text null in the URI path, while ContentValues holds a real
     * null.
     */
    public static boolean setApplyValue(Context context, String provider, String value) {
        String subPath = "apply";
        String columnKey = "apply";
        return putString(context, provider, subPath, columnKey, value);
    }

    /**
     * Returns true whenever insert does not throw; the insert result is not checked. The value
     * goes into ContentValues under key and also into the URI.
     */
    private static boolean putInt(Context context, String provider, String table, String key, int value) {
        Uri uri = buildUri(provider, 101, table, key, value);
        ContentResolver resolver = context.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            values.put(key, value);
            resolver.insert(uri, values);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same flow as putInt but with type 100, so the path segment is string; it also returns true
     * whenever insert does not throw.
     */
    private static boolean putString(Context context, String provider, String table, String key, String value) {
        Uri uri = buildUri(provider, 100, table, key, value);
        ContentResolver resolver = context.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            values.put(key, value);
            resolver.insert(uri, values);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * WallpaperApplier uses this to confirm the applied id; it gives -111 when the provider
     * returns no row.
     */
    public static int getWallpaperId(Context context, String provider) {
        String table = "selected_wallpaper";
        String key = "selected_wallpaper";
        return queryInt(context, provider, table, key);
    }

    /**
     * Writes the sub wallpaper id that getSubWallpaperId reads and getCurrentWallpaperId falls
     * back to.
     */
    public static boolean setSubWallpaperId(Context context, String provider, int id) {
        String subPath = "selected_sub_wallpaper";
        String columnKey = "selected_sub_wallpaper";
        return putInt(context, provider, subPath, columnKey, id);
    }

    public static int getSubWallpaperId(Context context, String provider) {
        String table = "selected_sub_wallpaper";
        String key = "selected_sub_wallpaper";
        return queryInt(context, provider, table, key);
    }

    /**
     * Falls back to the sub wallpaper id only when the applied lookup gives exactly 0; a -111 from
     * a missing row is returned without fallback. Example: applied 0 and sub 5 give 5, while
     * applied -111 gives -111.
     */
    public static int getCurrentWallpaperId(Context context, String provider) {
        int currentId = getAppliedWallpaperId(context, provider);
        if (currentId == 0) {
            currentId = getSubWallpaperId(context, provider);
        }
        return currentId;
    }

    /**
     * Reads the stored target under table and key target, with -111 when absent.
     */
    public static int getTargetId(Context context, String provider) {
        String table = "target";
        String key = "target";
        return queryInt(context, provider, table, key);
    }
}
