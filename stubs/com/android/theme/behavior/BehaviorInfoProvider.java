package com.android.theme.behavior;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the theme app's behavior-wallpaper provider (authority
 * com.android.theme.behavior.db.info), the other app that downloads wallpapers and lists them with
 * the inner ones. It keeps its items in a small SQLite table:
 * - query behaviorType_1/wallpaper_meta_data: one row, column COLUM_NNAME, the metadata JSON
 *   ({"data":[{behaviorType, name, settingAction, supportVersion, list:[...]}]}, one entry a
 *   behavior type, items in the order they were added);
 * - insert behaviorType_1/add_wallpaper_item: adds an item (columns innerid, behaviortype, name,
 *   systemres; for a downloaded item "path" names the unpacked download, whose files are copied to
 *   /data/bbkcore/bbkthemeres/behavior/<user>/<type>/<innerid>/ with a description.xml), then
 *   notifies that URI;
 * - delete behaviorType_1/delete_wallpaper_item: deletes the rows the where clause picks, and the
 *   files of the downloaded ones.
 */
public class BehaviorInfoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.theme.behavior.db.info";
    public static final String ITEM_ROOT = "/data/bbkcore/bbkthemeres/behavior/";
    private static final String TABLE = "behavior_item";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "behaviorType_1/wallpaper_meta_data", 1);
        MATCHER.addURI(AUTHORITY, "behaviorType_1/add_wallpaper_item", 2);
        MATCHER.addURI(AUTHORITY, "behaviorType_1/delete_wallpaper_item", 3);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "theme_behavior.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " innerid INTEGER, behaviortype INTEGER, name TEXT, systemres INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) != 1) {
            return null;
        }
        MatrixCursor result = new MatrixCursor(new String[]{"COLUM_NNAME"});
        result.addRow(new Object[]{buildMetaData()});
        return result;
    }

    private String buildMetaData() {
        Map<Integer, JSONObject> behaviors = new LinkedHashMap<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                int type = c.getInt(c.getColumnIndexOrThrow("behaviortype"));
                if (!behaviors.containsKey(type)) {
                    behaviors.put(type, new JSONObject().put("behaviorType", type).put("name", "flower")
                            .put("settingAction", "com.vivo.livewallpaper.behavior.BEHAVIOR_WALLPAPER_SETTINGS")
                            .put("supportVersion", 1000).put("list", new JSONArray()));
                }
                behaviors.get(type).getJSONArray("list").put(new JSONObject()
                        .put("innerId", c.getInt(c.getColumnIndexOrThrow("innerid")))
                        .put("systemRes", c.getInt(c.getColumnIndexOrThrow("systemres")) != 0)
                        .put("resId", -1).put("edition", -1).put("behaviorVersion", -1)
                        .put("resName", c.getString(c.getColumnIndexOrThrow("name"))));
            }
            return new JSONObject().put("data", new JSONArray(behaviors.values())).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != 2) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("path");
        row.remove("path");
        if (path != null) {
            try {
                File dir = itemDir(row.getAsInteger("behaviortype"), row.getAsInteger("innerid"));
                copyTree(new File(path), dir);
                writeDescription(row, new File(dir, "description.xml"));
            } catch (IOException e) {
                return null;
            }
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != 3) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor c = db.query(TABLE, null, selection, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndexOrThrow("systemres")) == 0) {
                    deleteTree(itemDir(c.getInt(c.getColumnIndexOrThrow("behaviortype")),
                            c.getInt(c.getColumnIndexOrThrow("innerid"))));
                }
            }
        }
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private File itemDir(int type, int innerId) {
        Context context = getContext();
        return new File(ITEM_ROOT + context.getUserId() + "/" + type + "/" + innerId);
    }

    private static void writeDescription(ContentValues row, File file) throws IOException {
        String xml = "<description><innerid>" + row.getAsInteger("innerid") + "</innerid><behaviortype>"
                + row.getAsInteger("behaviortype") + "</behaviortype><name>" + row.getAsString("name")
                + "</name></description>";
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copyTree(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Deletes a folder with all it holds; the tests clear their item folders with it too. */
    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
