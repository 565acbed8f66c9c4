package com.vivo.livewallpaper.behavior;

import android.app.Application;
import android.content.Context;

import com.vivo.livewallpaper.behavior.util.WallpaperMetaHandler;

/**
 * 提供上下文的类
 */
public class WallpaperApplication extends Application {
    
    /**
     * Set in attachBaseContext, so it stays null for anything that runs earlier.
     */
    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * The context is stored here rather than in onCreate so it is ready before onCreate does any
     * work.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sAppContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after sAppContext is set, so the handler gets a non-null context.
        WallpaperMetaHandler.getOrCreate(sAppContext);
    }
}
