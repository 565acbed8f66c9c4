/*
 * Keeps one process-wide record of the current user id. getOrCreate builds it under a lock from
 * the first context it receives and ignores later ones; getInstance returns null until then.
 */
package com.vivo.livewallpaper.behavior.util;

import android.content.Context;

public final class WallpaperMetaHandler {
    private static WallpaperMetaHandler instance;
    private static Object lock = new Object();

    private Context context;
    public int userId = 0;

    private WallpaperMetaHandler(Context context) {
        super();
        this.context = context;
        int tmpUserId = 0;
        try {
            Object userId = ReflectUtils.invokeMethod(this.context, "getUserId");
            // A null result or a non-Integer makes this line throw, and the catch then leaves
            // userId at 0.
            tmpUserId = (Integer) userId;
        } catch (Exception e) {
            Logger.logError("WallpaperMetaDateHandlerUtil", "e:" + e);
        }
        this.userId = tmpUserId;
    }

    public static WallpaperMetaHandler getInstance() {
        return instance;
    }

    public static WallpaperMetaHandler getOrCreate(Context context) {
        synchronized (lock) {
            if (instance != null) {
                return instance;
            }
            instance = new WallpaperMetaHandler(context);
            return instance;
        }
    }
}
