/*
 * Exercises the EXO_PLAYER engine through UnitedPlayer, using MP4 bytes assembled in memory and
 * com.sun.net.httpserver servers bound to loopback on ephemeral ports. clip builds a minimal ISO
 * box tree; its mvhd timescale and duration, tkhd size and mdat length are what the tests later
 * read back as duration, video size and buffered range. Tests reuse UnitedPlayerTest's Events
 * recorder and advance the main looper in waitUntil while loaders run in real time. They cover
 * speed and seeks, buffering reports, load-control holds, error-code mapping, HTTP and HLS
 * caching, saved positions and suspended loading. Each server is stopped in a finally block, so a
 * failed assertion does not leave its port bound.
 */
package com.vivo.playersdk.player.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.vivo.playersdk.common.BackgroundExecutors;
import com.vivo.playersdk.common.Constants.PlayerState;
import com.vivo.playersdk.common.Constants.PlayerType;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.playersdk.common.cache.CacheManager;
import com.vivo.playersdk.common.cache.CacheManagerInternal;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.player.UnitedPlayerTest.Events;
import com.vivo.playersdk.player.base.IMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The EXO_PLAYER engine through UnitedPlayer: plays a file, reports errors, caches HTTP media. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerImplTest {
    /**
     * Application context shared by the player, the cache manager calls and the clip files.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Initialised without a player-type config, unlike UnitedPlayerTest.
        PlaySDKConfig.getInstance().init(context);
    }

    /**
     * ByteArrayOutputStream's three-argument write declares no IOException, so no try is needed;
     * with no parts the result is an empty array.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Builds an ISO box: a 4-byte big-endian size that counts the 8-byte header, then the
     * 4-character type, then the body. For example, box("tkhd", 84 bytes) is 92 bytes and starts
     * with size 0x0000005C. ByteBuffer is big-endian by default.
     */
    private static byte[] box(String type, byte[]... bodies) {
        byte[] body = concat(bodies);
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(type.getBytes()).put(body).array();
    }

    /** An MP4 header of a 10 s clip with one 320x240 AVC track, then 2000 bytes of media data. */
    static byte[] clip() {
        return clip(10000, 2000);
    }

    static byte[] clip(int durationMs, int mediaBytes) {
        // Version-0 mvhd: timescale 1000 at offset 12 makes the duration at offset 16 count in
        // milliseconds, so clip(100000, …) gives 100 s.
        byte[] mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, durationMs).array();
        // Width and height at offsets 76 and 80 are 16.16 fixed point; 320 << 16 is 20971520 and
        // is read back as 320.
        byte[] tkhd = ByteBuffer.allocate(84).putInt(76, 320 << 16).putInt(80, 240 << 16).array();
        // Entry count 1 after the 4-byte version and flags, matching the single avc1 entry that
        // follows.
        byte[] stsd = ByteBuffer.allocate(8).putInt(4, 1).array();
        byte[] trak = box("trak", box("tkhd", tkhd),
                box("mdia", box("minf", box("stbl", box("stsd", stsd, box("avc1", new byte[78]))))));
        // ftyp carries brand isom with a zero minor version; mdat holds mediaBytes zeros, which
        // set how much the loader has to read.
        return concat(box("ftyp", "isom".getBytes(), new byte[4]), box("moov", box("mvhd", mvhd), trak),
                box("mdat", new byte[mediaBytes]));
    }

    /**
     * Steps of 5 ms looper time here, not 20 ms, so the limit is 2 s simulated and timing
     * assertions stay tight.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * No surface is set, unlike UnitedPlayerTest's open; playback is always requested once ready.
     */
    private UnitedPlayer open(PlayerParams params, Events events) {
        UnitedPlayer player = new UnitedPlayer(context, PlayerType.EXO_PLAYER);
        player.addPlayListener(events);
        player.setPlayWhenReady(true);
        player.openPlay(params);
        return player;
    }

    private String writeClip() throws Exception {
        File file = new File(context.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(clip());
        }
        return "file://" + file.getAbsolutePath();
    }

    @Test
    public void opensAndPlaysLocalFile() throws Exception {
        Events events = new Events();
        UnitedPlayer player = open(new PlayerParams(writeClip()), events);
        waitUntil(() -> events.states.contains(PlayerState.BEGIN_PLAY));
        assertTrue(events.states.indexOf(PlayerState.PREPARED) < events.states.indexOf(PlayerState.BEGIN_PLAY));
        assertEquals(10000, player.getDuration());
        // Exactly one size report is expected, taken from the tkhd values.
        assertEquals("[320x240]", events.sizes.toString());

        long start = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long afterOneSecond = player.getCurrentPosition();
        // After 1000 ms of looper time the position must lie within 100 ms of start + 1000.
        assertTrue(afterOneSecond >= start + 900 && afterOneSecond <= start + 1100);
        player.setSpeed(2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // At speed 2, 1000 ms of looper time must add at least 1900 ms of media time.
        assertTrue(player.getCurrentPosition() >= afterOneSecond + 1900);

        List<Long> seeks = new CopyOnWriteArrayList<>();
        // Records the position at seek completion, so the assertion below sees where the seek
        // landed.
        IMediaPlayer.OnSeekCompleteListener seekListener = p -> seeks.add(p.getCurrentPosition());
        player.setOnSeekCompleteListener(seekListener);
        player.seekTo(9000);
        waitUntil(() -> seeks.size() == 1);
        assertTrue(seeks.get(0) >= 9000);
        // 1000 ms covers the rest from 9000 to the 10000 ms end, so the last recorded state must
        // be completion and the position must stop at the duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(PlayerState.PLAYBACK_COMPLETED, events.states.get(events.states.size() - 1));
        assertEquals(10000, player.getCurrentPosition());
        assertTrue(events.errors.isEmpty());
        // A null holder detaches the display.
        player.setDisplay(null);
        player.release();
    }

    @Test
    public void seekIsReportedByThePlayerThatSeeks() throws Exception {
        // This player's source never answers, so its seek stays pending.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<IMediaPlayer> seeks = new CopyOnWriteArrayList<>();
            IMediaPlayer.OnSeekCompleteListener seekListener = seeks::add;
            UnitedPlayer seeking = open(new PlayerParams("http://localhost:" + silent.getLocalPort() + "/clip.mp4"), new Events());
            seeking.seekTo(1000);
            Events events = new Events();
            UnitedPlayer other = open(new PlayerParams(writeClip()), events);
            // The listener goes only on the second player; if the first player's pending seek were
            // reported here, seeks would not be empty.
            other.setOnSeekCompleteListener(seekListener);
            waitUntil(() -> events.states.contains(PlayerState.BEGIN_PLAY));
            assertTrue(seeks.isEmpty());
            seeking.release();
            other.release();
        }
    }

    @Test
    public void reportsBufferingOfEachSourceItOpens() throws Exception {
        List<Integer> percents = new CopyOnWriteArrayList<>();
        IMediaPlayer.OnBufferingUpdateListener listener = (p, percent) -> percents.add(percent);
        UnitedPlayer player = open(new PlayerParams(writeClip()), new Events());
        // Attached after open, then kept across a second openPlay on the same player; each source
        // must add exactly one 100.
        player.setOnBufferingUpdateListener(listener);
        waitUntil(() -> percents.contains(100));
        player.openPlay(new PlayerParams(writeClip()));
        waitUntil(() -> percents.size() == 2);
        assertEquals("[100, 100]", percents.toString());
        player.release();
    }

    @Test
    public void shortPreloadBuffersAFewSecondsAndHoldsWhenBufferingIsNotAllowed() throws Exception {
        File file = new File(context.getCacheDir(), "long.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 100 s over 1 MiB of mdat: one 64 KiB read covers 65536 / 1048576 × 100000 ms = 6250
            // ms.
            out.write(clip(100000, 1 << 20));
        }
        PlayerParams params = new PlayerParams("file://" + file.getAbsolutePath());
        params.setUseCustomLoadControl(true);
        params.setPreloadMode(PlayerParams.PRELOAD_MODE_SHORT_PERIOD);
        Events events = new Events();
        // The params go to the constructor as well as to openPlay; playWhenReady is not set, so
        // playback waits for start.
        UnitedPlayer player = new UnitedPlayer(context, PlayerType.EXO_PLAYER, params);
        player.addPlayListener(events);
        player.openPlay(params);
        waitUntil(() -> events.states.contains(PlayerState.PREPARED));
        // Real sleep lets the loader thread finish and post, and idle then delivers the results on
        // the main looper.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Loading stops once 5 s (mode 0's maximum) are buffered, so one 64 KiB read: 6.25 s.
        long buffered = player.getBufferedPosition();
        assertTrue(buffered >= 5000 && buffered < 10000);

        // With further buffering disallowed, running buffered + 1000 ms of looper time plays past
        // the buffered end. The buffered position must stay unchanged, and the player must end in
        // BUFFERING_START.
        player.setAllowContinueBuffering(false);
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(buffered + 1000));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(buffered, player.getBufferedPosition());
        assertEquals(PlayerState.BUFFERING_START, events.states.get(events.states.size() - 1));

        player.setAllowContinueBuffering(true);
        // Allowing buffering again must resume loading, grow the buffered range and return the
        // last state to STARTED.
        waitUntil(() -> events.states.get(events.states.size() - 1) == PlayerState.STARTED);
        assertTrue(player.getBufferedPosition() > buffered);
        player.release();
    }

    @Test
    public void loadErrorsReachOnErrorWithSdkCodes() throws Exception {
        Events events = new Events();
        String missing = new File(context.getCacheDir(), "missing.mp4").getAbsolutePath();
        open(new PlayerParams("file://" + missing), events);
        waitUntil(() -> !events.errors.isEmpty());
        // FileDataSourceException: 201200.
        assertEquals(Integer.valueOf(201200), events.errors.get(0));
        assertTrue(events.states.contains(PlayerState.ERROR));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A length of -1 sends the 404 status with no response body.
        server.createContext("/", exchange -> exchange.sendResponseHeaders(404, -1));
        server.start();
        try {
            Events http = new Events();
            open(new PlayerParams("http://localhost:" + server.getAddress().getPort() + "/gone.mp4"), http);
            waitUntil(() -> !http.errors.isEmpty());
            // InvalidResponseCodeException: 203000 plus the HTTP status.
            assertEquals(Integer.valueOf(203404), http.errors.get(0));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Every path gets the full 10 s clip with status 200 and its exact length, so any file name
     * can be used.
     */
    private static HttpServer serveClip() throws Exception {
        byte[] data = clip();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void cachesHttpMediaAndRestoresSavedPosition() throws Exception {
        HttpServer server = serveClip();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/clip.mp4";
            PlayerParams params = new PlayerParams(url);
            // Caching is switched on; the same params object is reused for the second open, so
            // both use one cache key.
            params.setCacheMedia(true);
            Events events = new Events();
            UnitedPlayer player = open(params, events);
            waitUntil(() -> events.states.contains(PlayerState.BEGIN_PLAY));
            assertTrue(CacheManager.isUrlContentCached(context, Uri.parse(url)));
            // The whole clip is cached once playback begins, so the percentage is 100 within 0.01.
            assertEquals(100f, CacheManager.getCachedPercentByUrl(context, url), 0.01f);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            long paused = player.getCurrentPosition();
            assertTrue(paused >= 2900);
            player.pause();
            CacheManagerInternal cache = CacheManagerInternal.getInstance();
            // The saved position must equal the paused one exactly, since pause stops the position
            // from moving.
            waitUntil(() -> cache.getPlaybackPosition(context, Uri.parse(url)) == paused);
            player.release();

            Events againEvents = new Events();
            UnitedPlayer again = open(params, againEvents);
            // The reopened player must load the position saved by pause, with no seek by the test.
            waitUntil(() -> again.getCachedPosition() == paused);
            // Release saves the position reached too, though its save runs after release returns.
            waitUntil(() -> againEvents.states.contains(PlayerState.BEGIN_PLAY));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            long released = again.getCurrentPosition();
            CountDownLatch releasing = new CountDownLatch(1);
            // This task blocks the shared executor until release has returned, so the position
            // check below covers a save that finishes after release.
            BackgroundExecutors.getInstance().execute(() -> {
                try {
                    releasing.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it.
                    Thread.currentThread().interrupt();
                }
            });
            again.release();
            releasing.countDown();
            // At least released, since the position was read just before release.
            waitUntil(() -> cache.getPlaybackPosition(context, Uri.parse(url)) >= released);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cacheWriteFailureReachesOnErrorWithSinkCode() throws Exception {
        // Calls getCache first, so the static cacheDirectory field is set before reflection reads
        // it.
        CacheManagerInternal.getInstance().getCache(context);
        // The cache folder is replaced by a plain file, so no span can be written.
        Field folderField = CacheManagerInternal.class.getDeclaredField("cacheDirectory");
        folderField.setAccessible(true);
        File folder = (File) folderField.get(null);
        // The folder's files are removed first so that delete can remove the folder; a plain file
        // then takes its path.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        folder.createNewFile();
        HttpServer server = serveClip();
        try {
            // other.mp4 is a URL not cached by other tests, so the load must write new data into
            // the broken cache.
            PlayerParams params = new PlayerParams("http://localhost:" + server.getAddress().getPort() + "/other.mp4");
            params.setCacheMedia(true);
            Events events = new Events();
            open(params, events);
            waitUntil(() -> !events.errors.isEmpty());
            // CacheDataSinkException: 206100.
            assertEquals(Integer.valueOf(206100), events.errors.get(0));
        } finally {
            server.stop(0);
            // Puts the folder back as a directory, so later tests in the same JVM can cache again.
            folder.delete();
            folder.mkdirs();
        }
    }

    @Test
    public void cachesHlsSegmentsAndReadsThemBackFromCache() throws Exception {
        Map<String, Integer> requests = new ConcurrentHashMap<>();
        // Two 5.0 s segments, so the expected duration is 10000 ms; ENDLIST marks it as a finished
        // playlist.
        byte[] playlist = ("#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:5.0,\ns1.ts\n#EXTINF:5.0,\ns2.ts\n"
                + "#EXT-X-ENDLIST\n").getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counts requests per path; merge adds 1 to any count already stored.
            requests.merge(path, 1, Integer::sum);
            // Segments are 1000 zero bytes; only request counts and duration are checked, not
            // decoding.
            byte[] body = path.endsWith(".m3u8") ? playlist : new byte[1000];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Opens the same URL twice with caching on; the second run can read segments back from
            // the first run's cache.
            for (int i = 0; i < 2; i++) {
                PlayerParams params = new PlayerParams("http://localhost:" + server.getAddress().getPort() + "/v/index.m3u8");
                params.setCacheMedia(true);
                Events events = new Events();
                UnitedPlayer player = open(params, events);
                waitUntil(() -> events.states.contains(PlayerState.BEGIN_PLAY));
                assertEquals(10000, player.getDuration());
                player.release();
            }
            // The playlist is read from the server each time, the first segment only once.
            assertEquals(Integer.valueOf(2), requests.get("/v/index.m3u8"));
            assertEquals(Integer.valueOf(1), requests.get("/v/s1.ts"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void suspendBufferingHoldsLoadingBack() throws Exception {
        byte[] data = clip();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // .mpd paths get a minimal MPD with a 10 s duration; any other path gets the MP4 clip.
            boolean dash = exchange.getRequestURI().getPath().endsWith(".mpd");
            byte[] body = dash ? "<MPD mediaPresentationDuration=\"PT10S\"/>".getBytes() : data;
            try {
                // Delays each response by 200 ms, so suspension takes hold before any data
                // arrives.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // On interrupt the handler returns without sending a response.
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            Events events = new Events();
            UnitedPlayer player = open(new PlayerParams(base + "/clip.mp4"), events);
            // Set right after open; 500 ms real plus 500 ms looper time must pass without
            // PREPARED.
            player.setSuspendBuffering(true);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse(events.states.contains(PlayerState.PREPARED));
            player.setSuspendBuffering(false);
            waitUntil(() -> events.states.contains(PlayerState.PREPARED));
            player.release();

            UnitedPlayer dash = open(new PlayerParams(base + "/live.mpd"), new Events());
            dash.setSuspendBuffering(true);
            // For the DASH source only the flag's read-back is checked.
            assertTrue(dash.getSuspendBuffering());
            dash.release();
        } finally {
            server.stop(0);
        }
    }
}
