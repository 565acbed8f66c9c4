/*
 * Implements WallpaperDataClient on top of BaseThemeClient. Both metadata getters go through the
 * base's lock-aware getWallpaperMetaData. Item removal issues a delete on the theme behavior
 * provider and is refused while the user is still locked. Observer registration watches the
 * provider's add-item URI.
 */
package com.vivo.livewallpaper.behavior.data;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.UserManager;

import com.vivo.livewallpaper.behavior.util.Logger;

public final class BehaviorDataThemeClient extends  BaseThemeClient implements WallpaperDataClient {

    public BehaviorDataThemeClient(Context context) {
        super(context);
    }

   @Override
    public final void unregisterObservers() {
        super.unregisterObservers();
    }

    @Override
    public final void registerObserver(ContentObserver addObserverParam) {
        try {
            addObserver = addObserverParam;
            deleteObserver = null;
            if (addObserver != null) {
                Uri addUri = Uri.parse("content://com.android.theme.behavior.db.info/behaviorType_1/add_wallpaper_item");
                // notifyForDescendants true also delivers changes for URIs nested below the
                // add-item path.
                context.getContentResolver().registerContentObserver(addUri, true, addObserver);
            }
            if (deleteObserver != null) {
                Uri updateUri = Uri.parse("content://com.android.theme.behavior.db.info/behaviorType_1/delete_wallpaper_item");
                context.getContentResolver().registerContentObserver(updateUri, true, deleteObserver);
            }
        } catch (Exception ex) {
            // Registration failures are only logged at debug level and otherwise ignored.
            Logger.logDebug("BehaviorDataThemeClient", "[startListener]" + ex.getMessage());
        }
    }

    @Override
    public final boolean removeWallpaperItem(int innerId) {
        // Reuses the base's cached unlock flag and rechecks it until unlocked; a locked user gets
        // false without the provider being touched.
        if (!userUnlocked) {
            UserManager userManager = context.getSystemService(UserManager.class);
            userUnlocked = userManager.isUserUnlocked();
            if (!userUnlocked) {
                Logger.logInfo("BehaviorDataThemeClient", "[removeWallpaperItem] can't call delete while it is lock");
                return false;
            }
        }
        Uri uri = Uri.parse("content://com.android.theme.behavior.db.info/behaviorType_1/delete_wallpaper_item");
        String where = "behaviortype=? and innerid=? ";
        // Example: innerId 7 deletes rows matching behaviortype 1 and innerid 7.
        String[] selectionArgs = new String[]{"1", String.valueOf(innerId)};
        int row = context.getContentResolver().delete(uri, where, selectionArgs);
        Logger.logInfo("BehaviorDataThemeClient", "[removeWallpaperItem] row" + row);
        // True when at least one row was deleted; zero rows means no such item existed.
        return row > 0;
    }

    @Override
    public final String getCachedMetaData() {
        // Both getters return the same lock-aware read, and neither adds caching beyond the base's
        // locked-state copy.
        return super.getWallpaperMetaData();
    }

    @Override
    public final String getMetaDataSnapshot() {
        return super.getWallpaperMetaData();
    }
}
