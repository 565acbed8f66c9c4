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
     * The context and the user id are set up here rather than in onCreate: the content providers
     * start between attachBaseContext and onCreate, and the provider builds flower items, whose
     * paths need WallpaperMetaHandler's user id.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sAppContext = base;
        // Runs after sAppContext is set, so the handler gets a non-null context.
        WallpaperMetaHandler.getOrCreate(sAppContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
