/*
 * Checks that Robolectric's start of the app yields a WallpaperApplication that keeps its base
 * context for getAppContext, and that the WallpaperMetaHandler instance exists afterwards with
 * userId 0.
 */
package com.vivo.livewallpaper.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;

import com.vivo.livewallpaper.behavior.util.WallpaperMetaHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperApplicationTest {

    @Test
    public void startKeepsBaseContextAndHandsItToMetaHandler() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WallpaperApplication);
        // assertSame compares identity, so any other context object, even an equal one, fails
        // here.
        assertSame(((ContextWrapper) app).getBaseContext(), WallpaperApplication.getAppContext());
        WallpaperMetaHandler handler = WallpaperMetaHandler.getInstance();
        assertNotNull(handler);
        assertEquals(0, handler.userId);
    }
}
