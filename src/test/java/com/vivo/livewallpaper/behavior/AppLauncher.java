package com.vivo.livewallpaper.behavior;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;
import com.vivo.livewallpaper.behavior.settings.BehaviorSettingsActivity;
import com.vivo.livewallpaper.behavior.settings.BehaviorSettingsHosts;
import com.vivo.livewallpaper.behavior.util.WallpaperMetaHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric plays the host, building the Application from the
 * manifest (attachBaseContext, then onCreate); this prints what the start did. Then, with the
 * host stand-ins registered, it opens the settings screen as the theme app does, prints what the
 * screen shows and writes it to target/settings-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Robolectric has already built the Application by the time the test runs.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        System.out.println("app context kept: " + WallpaperApplication.getAppContext());
        System.out.println("WallpaperMetaHandler userId: " + WallpaperMetaHandler.getInstance().userId);

        // The theme app lists two built-in flowers; the user agreed to share step data before
        BehaviorSettingsHosts hosts = new BehaviorSettingsHosts();
        hosts.addItem(1, true);
        hosts.addItem(2, true);
        Settings.System.putInt(app.getContentResolver(), "behavior_step_dialog_state", 1);
        // setup() runs create, start and resume, so the views exist before they are read.
        Activity screen = Robolectric.buildActivity(BehaviorSettingsActivity.class,
                BehaviorSettingsHosts.intent("itheme", 2)).setup().get();
        // the shot is taken on the item's still, before its video starts (500 ms later)
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("settings screen: " + ((BbkTitleView) screen.findViewById(R.id.behavior_settings_title))
                .getCenterView().getText() + ", step goal " + ((TextView) screen.findViewById(R.id.step_count)).getText());
        ViewGroup cells = screen.findViewById(R.id.selector_items_container);
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            System.out.println("  list cell " + i + ": '" + ((TextView) cell.findViewById(R.id.selector_item_text_0)).getText()
                    + "' " + cell.findViewById(R.id.selector_item_layout_0).getLayoutParams().width + " px"
                    + (cell.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        System.out.println("  button: " + ((TextView) screen.findViewById(R.id.apply)).getText());
        View root = screen.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the window must be laid out first. The
        // class's native graphics mode is what makes draw give real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target folder must exist, relative to the working directory, or this throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/settings-screen.png")) {
            // Quality is ignored for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/settings-screen.png");
    }
}
