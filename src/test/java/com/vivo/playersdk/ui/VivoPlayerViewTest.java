/*
 * Runs the player view and its controller inside a Robolectric activity. The first test plays a
 * zero-filled file through EXO_PLAYER in the view, shows the controller and checks the duration
 * text. It then checks that clicking pause stops playback and swaps the pause and play buttons.
 * The second test checks that a controller used as the content view is attached and visible
 * without any show call.
 */
package com.vivo.playersdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.livewallpaper.behavior.R;
import com.vivo.playersdk.common.Constants.PlayerType;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The player view hosts the surface and the controller, whose buttons drive the player. */
@RunWith(RobolectricTestRunner.class)
public class VivoPlayerViewTest {

    @Test
    public void controllerShowsProgressAndPausesThePlayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlaySDKConfig.getInstance().init(activity);
        File video = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // No moov box: the Exo stand-in takes 1 Mbit/s, so 10 s.
            out.write(new byte[1250000]);
        }

        VivoPlayerView view = new VivoPlayerView(activity);
        activity.setContentView(view);
        assertTrue(view.findViewById(R.id.player_content_frame) instanceof AspectRatioFrameLayout);
        // As the settings screen: Exo engine, fill mode.
        UnitedPlayer player = new UnitedPlayer(activity, PlayerType.EXO_PLAYER);
        view.setPlayer(player);
        view.setCustomViewMode(VivoPlayerView.VIEW_MODE_FILL);
        player.setPlayWhenReady(true);
        player.openPlay(new PlayerParams("file://" + video.getAbsolutePath()));
        // Same polling as waitUntil: up to 400 rounds of 20 ms looper time and 5 ms real sleep.
        for (int i = 0; i < 400 && !player.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(player.isPlaying());
        view.showController();
        // A second of looper time lets the controller's posted progress and duration updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals("00:10", ((TextView) view.findViewById(R.id.total_play_duration)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_pause).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_play).getVisibility());
        view.findViewById(R.id.btn_pause).performClick();
        // Idles so that work posted by the click has run before isPlaying and the buttons are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void controllerAttachedBeforeShowStaysVisible() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerControlView controller = new PlayerControlView(activity);
        activity.setContentView(controller);
        // No showController call is made; the controller must report itself visible just from
        // being attached.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.isAttachedToWindow());
        assertTrue(controller.isVisible());
    }
}
