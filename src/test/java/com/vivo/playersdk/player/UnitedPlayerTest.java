/*
 * Runs Robolectric tests that drive UnitedPlayer with the MEDIA_PLAYER, MEDIA_PLAYER_ORI and
 * IJK_PLAYER types against a 1 KiB file. The file's 10 s duration comes from entries registered
 * with ShadowMediaPlayer and ShadowMediaMetadataRetriever, not from its bytes. Each test builds a
 * player through open, which sets a surface, the listener and the play-when-ready flag before
 * openPlay. It then advances the paused main looper and polls an Events recorder with waitUntil.
 * Custom shadows make prepareAsync finish inline and make the received-byte count grow on each
 * read, so the tests can reach edge cases in preparation order and speed sampling.
 */
package com.vivo.playersdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Looper;
import android.view.Surface;

import com.vivo.playersdk.common.Constants.PlayCMD;
import com.vivo.playersdk.common.Constants.PlayerState;
import com.vivo.playersdk.common.Constants.PlayerType;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.base.IPlayerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Each engine type opens a file through UnitedPlayer.openPlay, plays, seeks and completes; errors reach onError. */
@RunWith(RobolectricTestRunner.class)
public class UnitedPlayerTest {
    /**
     * Application context set in setUp and handed to every UnitedPlayer and to the SDK config.
     */
    private Context context;
    /**
     * Cache file that the entries registered in setUp refer to; its zero bytes are never parsed.
     */
    private File video;

    /** Records what a player tells its listener; ExoPlayerImplTest uses it too. */
    public static class Events implements IPlayerListener {
        /**
         * Kept in callback order with duplicates, because tests compare indexOf positions and read
         * the last entry; copy-on-write lets the test thread read while callbacks append.
         */
        public final List<PlayerState> states = new CopyOnWriteArrayList<>();
        /**
         * Only the code of each error is kept; the message and the extra map are dropped.
         */
        public final List<Integer> errors = new CopyOnWriteArrayList<>();
        /**
         * Stored as "WxH" text, so a single 320x240 report prints as "[320x240]" in the list's
         * toString.
         */
        public final List<String> sizes = new CopyOnWriteArrayList<>();
        /**
         * Speeds from onBufferingSpeedUpdate; the traffic-stat test only checks whether any
         * arrive.
         */
        public final List<Long> speeds = new CopyOnWriteArrayList<>();

        public void onStateChanged(PlayerState state) { states.add(state); }
        public void onCmd(PlayCMD cmd) { }
        public void onVideoSizeChanged(int width, int height) { sizes.add(width + "x" + height); }
        public void onBufferingUpdate(int percent) { }
        public void onError(int code, String msg, Map<String, Object> extra) { errors.add(code); }
        public void onTrackChanged(int code) { }
        public void onReleased() { }
        public void onBufferingSpeedUpdate(long speed) { speeds.add(speed); }
    }

    /**
     * ijkEnable is set on the config before init, so it is in place before any test builds a
     * player.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PlaySDKConfig.PlayerTypeConfig config = new PlaySDKConfig.PlayerTypeConfig();
        config.ijkEnable = true;
        PlaySDKConfig.getInstance().init(context, config);
        video = new File(context.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The file must exist on disk, and missingFileReachesOnErrorWithSdkCode uses a
            // different name for that reason; 1024 zero bytes are enough because duration and size
            // come from the shadows.
            out.write(new byte[1024]);
        }
        // A 10 s clip for the MediaPlayer shadow and the metadata retriever (the ijk stand-in).
        String path = video.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The retriever reports duration as the text "10000", matching the 10000 ms the
        // MediaPlayer shadow gives.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
    }

    /**
     * Polls up to 400 rounds: each round advances 20 ms of looper time and sleeps 5 ms of real
     * time, so background threads can post results. The limit is 8 s simulated, about 2 s real,
     * and the final assert fails the test if the condition never holds.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private UnitedPlayer open(PlayerType type, PlayerParams params, Events events, boolean playWhenReady) {
        UnitedPlayer player = new UnitedPlayer(context, type);
        // MediaPlayerImpl opens once it has somewhere to draw.
        player.setSurface(new Surface(new SurfaceTexture(0)));
        player.addPlayListener(events);
        // Set before openPlay, so the flag is already in place when preparation completes.
        player.setPlayWhenReady(playWhenReady);
        player.openPlay(params);
        return player;
    }

    /**
     * Shared happy-path check for each engine: preparation order, the 10000 ms duration, position
     * advance, then a late seek that must lead to completion with no error.
     */
    private void assertOpensAndPlays(PlayerType type) throws Exception {
        Events events = new Events();
        UnitedPlayer player = open(type, new PlayerParams("file://" + video.getAbsolutePath()), events, true);
        waitUntil(() -> events.states.contains(PlayerState.BEGIN_PLAY));
        assertTrue(events.states.indexOf(PlayerState.PREPARED) < events.states.indexOf(PlayerState.BEGIN_PLAY));
        assertEquals(10000, player.getDuration());
        long start = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // With 1000 ms of looper time, at least 900 ms of progress is required; for example, a
        // start of 0 must reach 900 or more.
        assertTrue(player.getCurrentPosition() >= start + 900);
        // A seek near the end plays on to completion.
        player.seekTo(9500);
        waitUntil(() -> events.states.contains(PlayerState.PLAYBACK_COMPLETED));
        assertTrue(events.errors.isEmpty());
        player.release();
    }

    @Test
    public void mediaPlayerOpensAndPlaysFile() throws Exception {
        assertOpensAndPlays(PlayerType.MEDIA_PLAYER);
    }

    /** A source that is prepared before prepareAsync returns. */
    @Implements(MediaPlayer.class)
    public static class InstantPrepare extends ShadowMediaPlayer {
        @Implementation
        protected void prepareAsync() {
            invokePreparedListener();
        }
    }

    @Test
    @Config(shadows = InstantPrepare.class)
    public void mediaPlayerPlaysASourcePreparedBeforePrepareAsyncReturns() throws Exception {
        Events events = new Events();
        open(PlayerType.MEDIA_PLAYER, new PlayerParams("file://" + video.getAbsolutePath()), events, true);
        waitUntil(() -> events.states.contains(PlayerState.BEGIN_PLAY));
    }

    @Test
    public void mediaPlayerSeeksWhileBuffering() throws Exception {
        // One-element array so the create listener's lambda can hand back the shadow of the
        // MediaPlayer the engine builds.
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = shadow);
        Events events = new Events();
        UnitedPlayer player = open(PlayerType.MEDIA_PLAYER, new PlayerParams("file://" + video.getAbsolutePath()), events, true);
        waitUntil(() -> events.states.contains(PlayerState.BEGIN_PLAY));
        // Fires a buffering-start info event on the live player, so the seek below arrives while
        // it is buffering.
        created[0].invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        player.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 100 ms of looper time after seekTo(5000) must leave the position at or past 5000.
        assertTrue(player.getCurrentPosition() >= 5000);
    }

    @Test
    public void mediaPlayerReleasedBeforeAnySurfaceReleasesItsPlayer() throws Exception {
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = shadow);
        UnitedPlayer player = new UnitedPlayer(context, PlayerType.MEDIA_PLAYER);
        player.openPlay(new PlayerParams("file://" + video.getAbsolutePath()));
        player.release();
        waitUntil(() -> created[0].getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void originalMediaPlayerOpensAndPlaysFile() throws Exception {
        assertOpensAndPlays(PlayerType.MEDIA_PLAYER_ORI);
    }

    @Test
    public void ijkPlayerOpensAndPlaysFile() throws Exception {
        assertOpensAndPlays(PlayerType.IJK_PLAYER);
    }

    /**
     * Neither engine has media info registered for missing.mp4; each case uses its own Events, so
     * the two error lists stay apart.
     */
    @Test
    public void missingFileReachesOnErrorWithSdkCode() throws Exception {
        String missing = new File(context.getCacheDir(), "missing.mp4").getAbsolutePath();
        // ijk reports the failed open as an IO error (extra -1004).
        Events ijk = new Events();
        open(PlayerType.IJK_PLAYER, new PlayerParams("file://" + missing), ijk, true);
        waitUntil(() -> !ijk.errors.isEmpty());
        // The IJK_PLAYER path must report code 100007 first and also move to the ERROR state.
        assertEquals(Integer.valueOf(100007), ijk.errors.get(0));
        assertTrue(ijk.states.contains(PlayerState.ERROR));
        // MediaPlayer throws FileNotFoundException from setDataSource.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
        Events ori = new Events();
        open(PlayerType.MEDIA_PLAYER_ORI, new PlayerParams("file://" + missing), ori, true);
        waitUntil(() -> !ori.errors.isEmpty());
        assertEquals(Integer.valueOf(100003), ori.errors.get(0));
    }

    @Test
    public void originalMediaPlayerHoldsAtPreparedUnlessPlayWhenReady() throws Exception {
        Events events = new Events();
        // playWhenReady is false, so after PREPARED a further second of looper time must not start
        // playback.
        UnitedPlayer player = open(PlayerType.MEDIA_PLAYER_ORI, new PlayerParams("file://" + video.getAbsolutePath()), events, false);
        waitUntil(() -> events.states.contains(PlayerState.PREPARED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(player.isPlaying());
        assertFalse(events.states.contains(PlayerState.BEGIN_PLAY));
        player.start();
        waitUntil(() -> events.states.contains(PlayerState.BEGIN_PLAY));
        player.pause();
        // Read right after pause with no looper idle, so the PAUSED state must be set
        // synchronously.
        assertEquals(PlayerState.PAUSED, player.getCurrentPlayState());
    }

    /** Each read of the app's received bytes finds 1000 more. */
    @Implements(TrafficStats.class)
    public static class GrowingTraffic {
        /**
         * Static and never reset, so the count keeps growing across calls in the same class
         * loader: 1000, then 2000, and so on.
         */
        private static long bytes;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // The compound assignment returns the new total, so the first read already reports
            // 1000.
            return bytes += 1000;
        }
    }

    @Test
    @Config(shadows = GrowingTraffic.class)
    public void bufferingSpeedSamplingResumesAfterPause() throws Exception {
        Events events = new Events();
        PlayerParams params = new PlayerParams("file://" + video.getAbsolutePath());
        // Turns on traffic sampling; without it no onBufferingSpeedUpdate would be expected.
        params.setOpenTrafficStat(true);
        UnitedPlayer player = open(PlayerType.MEDIA_PLAYER_ORI, params, events, true);
        waitUntil(() -> !events.speeds.isEmpty());
        player.pause();
        waitUntil(() -> events.states.contains(PlayerState.PAUSED));
        player.start();
        // Cleared after start; because the looper is not idled in between, only samples taken
        // after resumption can refill the list during the 3 s idle.
        events.speeds.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(events.speeds.isEmpty());
    }

    @Test
    public void originalMediaPlayerReportsBufferingEnd() throws Exception {
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = shadow);
        Events events = new Events();
        open(PlayerType.MEDIA_PLAYER_ORI, new PlayerParams("file://" + video.getAbsolutePath()), events, true);
        waitUntil(() -> events.states.contains(PlayerState.BEGIN_PLAY));
        // Buffering end arrives with no prior buffering start; BUFFERING_END must be reported, and
        // END must not appear.
        created[0].invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        waitUntil(() -> events.states.contains(PlayerState.BUFFERING_END));
        assertFalse(events.states.contains(PlayerState.END));
    }
}
