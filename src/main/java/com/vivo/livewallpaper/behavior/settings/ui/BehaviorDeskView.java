package com.vivo.livewallpaper.behavior.settings.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the desk (home screen) wallpaper over the preview. The decoded image and the file size it
 * was decoded at are kept across resumes, and dropped by clearCache while the screen is paused.
 */
public class BehaviorDeskView extends ImageView {
    private static final String DESK_WALLPAPER_PATH = "/data/bbkcore/background/wallpaper.png";

    /**
     * These fields are static, so all instances share one cached image and it outlives any single
     * view.
     */
    public static Bitmap deskBitmap = null;
    public static long deskBitmapSize = 0;

    public BehaviorDeskView(Context context) {
        super(context);
    }

    public BehaviorDeskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void clearCache() {
        // Only the references are dropped; a view still showing the bitmap keeps it alive.
        deskBitmap = null;
        deskBitmapSize = 0;
    }

    // 0 when the desk wallpaper file is missing
    public static long getDeskWallpaperSize() {
        // An empty file also yields 0, so it looks the same as a missing one.
        return new File(DESK_WALLPAPER_PATH).length();
    }
}
