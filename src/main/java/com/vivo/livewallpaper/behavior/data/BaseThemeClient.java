/*
 * Reads wallpaper metadata from the theme behavior content provider and holds the observers that
 * subclasses register on it. getWallpaperMetaData rechecks the user's unlock state until it sees
 * unlocked, then stops checking. While the user is locked, the provider is not queried: a metadata
 * string from WallpaperMetaDataHandler is cached and returned instead. After unlock every call
 * queries the provider, and unregisterObservers releases whichever observers are set.
 */
package com.vivo.livewallpaper.behavior.data;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserManager;

import com.vivo.livewallpaper.behavior.settings.prefs.PreferenceStore;
import com.vivo.livewallpaper.behavior.util.Logger;
import com.vivo.livewallpaper.behavior.util.WallpaperMetaDataHandler;

public class BaseThemeClient {
    /**
     * Set by subclasses when registering; unregisterObservers reads and clears them.
     */
    ContentObserver addObserver;
    ContentObserver deleteObserver;

    Context context;
    /**
     * Boxed flag that only moves from false to true, caching the first unlocked result.
     */
    Boolean userUnlocked = false;
    /**
     * Name of the column read from the metadata cursor; it is static and not final, so changing it
     * affects all instances.
     */
    public static String columnName = "COLUM_NNAME";

    public BaseThemeClient(Context context) {
        this.context = context;
    }

    private String doGetWallpaperMetaData() {
        Logger.logInfo("BehaviorDataThemeClient", "[doGetWallpaperMetaData] START");
        Cursor cursor = null;
        String data = null;
        try {
            Uri uri = Uri.parse("content://com.android.theme.behavior.db.info/behaviorType_1/wallpaper_meta_data");
            // Selection "1" is passed as-is, and only the first returned row is read.
            cursor = context.getContentResolver().query(uri, null, "1", null, null);
            if (cursor != null && cursor.moveToNext()) {
                data = cursor.getString(cursor.getColumnIndex(columnName));
                Logger.logInfo("BehaviorDataThemeClient", "[doGetWallpaperMetaData]" + data);
            }
        } catch (Exception ex) {
            // Any failure, such as a missing provider, is logged and yields null.
            Logger.logError("BehaviorDataThemeClient", "doGetWallpaperMetaData fail:" + ex.getMessage());
        } finally {
            // Closed in finally, so the cursor is released on both success and failure.
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        Logger.logInfo("BehaviorDataThemeClient", "[doGetWallpaperMetaData] END");
        return data;
    }

    public void unregisterObservers() {
        // Fields are nulled after unregistering, so a second call does nothing.
        if (addObserver != null) {
            context.getContentResolver().unregisterContentObserver(addObserver);
            addObserver = null;
        }

        if (deleteObserver != null) {
            context.getContentResolver().unregisterContentObserver(deleteObserver);
            deleteObserver = null;
        }
    }

    /**
     * Locked-state metadata, filled on the first locked call and reused until unlock.
     */
    private String localMetaData = null;

    /** Returns the wallpaper metadata from the provider, or from local storage while the user is still locked. **/
    public final String getWallpaperMetaData() {
        if (!userUnlocked) {
            UserManager userManager = context.getSystemService(UserManager.class);
            userUnlocked = userManager.isUserUnlocked();
        }
        if (!userUnlocked) {
            if (localMetaData == null) {
                String xmlTheJsonStr = "";
                PreferenceStore.getString(context,"wallpaper_info","wallpaper_metadata", xmlTheJsonStr);
                localMetaData = WallpaperMetaDataHandler.getInstance().getMetaDataStr();
            }
            Logger.logInfo("BehaviorDataThemeClient", "[getWallpaperMetaData] from local " + localMetaData);
            return localMetaData;
        }
        // Once unlocked, each call hits the provider and no result is cached.
        return doGetWallpaperMetaData();
    }
}
