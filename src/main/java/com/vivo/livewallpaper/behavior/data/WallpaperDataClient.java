/*
 * Contract for reading wallpaper metadata, deleting an item by inner id, and managing provider
 * change observers.
 */
package com.vivo.livewallpaper.behavior.data;

import android.database.ContentObserver;

public interface WallpaperDataClient {
    String getCachedMetaData();
    String getMetaDataSnapshot();

    boolean removeWallpaperItem(int innerId);

    void registerObserver(ContentObserver addObserverParam);
    void unregisterObservers();
}
