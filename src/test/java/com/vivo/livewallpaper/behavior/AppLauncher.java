package com.vivo.livewallpaper.behavior;

import android.app.Application;

import com.vivo.livewallpaper.behavior.util.WallpaperMetaHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric plays the host, building the Application from the
 * manifest (attachBaseContext, then onCreate); this prints what the start did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        System.out.println("app context kept: " + WallpaperApplication.getAppContext());
        System.out.println("WallpaperMetaHandler userId: " + WallpaperMetaHandler.getInstance().userId);
    }
}
