/*
 * Tests LruCacheEvictor on an ExoPlayer SimpleCache, the cached percent that CacheManager reports,
 * and HlsCacheDataSource's caching and cache bypass. write() stores a key's bytes through a
 * CacheDataSink and then lets 10 ms pass, so the eviction order follows write order. The evictor
 * test traces a 5000-byte limit through reads and writes; the HLS tests read 100-byte local files
 * through the source, one against a real cache and one against a cache that fails on every call
 * but getKeys.
 */
package com.vivo.playersdk.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** The LRU-by-stream evictor keeps the cache under its size by dropping whole streams; the cached percent; the HLS cache source. */
@RunWith(RobolectricTestRunner.class)
public class LruCacheEvictorTest {
    /**
     * Both slice keys share the playlist part before the delimiter; the eviction test shows a read
     * of one keeps both, and eviction drops both together.
     */
    private static final String SLICE_1 = "/x.m3u8-exoplayer-m3u8-cache-delimiter-/s1.ts";
    private static final String SLICE_2 = "/x.m3u8-exoplayer-m3u8-cache-delimiter-/s2.ts";

    private static void write(SimpleCache cache, String key, int length) throws Exception {
        // Second argument is the largest file the sink writes before starting another; at 1 MiB
        // each write here is well under it.
        CacheDataSink sink = new CacheDataSink(cache, 1 << 20);
        sink.open(new DataSpec(Uri.parse(key), 0, length, key, 0));
        sink.write(new byte[length], 0, length);
        sink.close();
        // Each write is a later access.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The real sleep moves wall-clock time as well, since the looper's idle only moves its own
        // clock.
        Thread.sleep(10);
    }

    @Test
    public void evictsLeastRecentlyUsedStreamsWhole() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lru");
        SimpleCache cache = new SimpleCache(dir, new LruCacheEvictor(5000));
        write(cache, SLICE_1, 1500);
        write(cache, SLICE_2, 1500);
        write(cache, "b.mp4", 2000);
        assertEquals(5000, cache.getCacheSpace());

        // Reading a slice makes its whole stream the most recently used, so b goes first.
        assertNotNull(cache.startReadWriteNonBlocking(SLICE_1, 0).file);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
        write(cache, "c.mp4", 2000);
        assertEquals(new HashSet<>(Arrays.asList(SLICE_1, SLICE_2, "c.mp4")), cache.getKeys());

        // Then the playlist stream is the oldest, and both its slices go together.
        write(cache, "d.mp4", 2000);
        assertEquals(new HashSet<>(Arrays.asList("c.mp4", "d.mp4")), cache.getKeys());
        assertEquals(4000, cache.getCacheSpace());
        assertTrue(cache.isCached("d.mp4", 0, 2000));
    }

    @Test
    public void streamOfUnknownLengthCountsAsNothingCached() throws Exception {
        // Spans of a stream served without a length, which the cache has not learned yet.
        String url = "http://localhost/chunked.mp4";
        // The shared cache is the one CacheManager reads; 4096 bytes are stored but no content
        // length is recorded, so the percent is 0.
        write(CacheManagerInternal.getInstance().getCache(RuntimeEnvironment.getApplication()), url, 4096);
        assertEquals(0f, CacheManager.getCachedPercentByUrl(RuntimeEnvironment.getApplication(), url), 0f);
    }

    /** A 100-byte file, opened through the source and read to its end. */
    private static void readThrough(HlsCacheDataSource source, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        source.open(new DataSpec(Uri.fromFile(file), 0, 100, null, 0));
        // 100 bytes in 64-byte chunks: reads return 64, then 36, then end of input.
        while (source.read(new byte[64], 0, 64) != C.RESULT_END_OF_INPUT) {
        }
        source.close();
    }

    @Test
    public void hlsSourceCachesASegmentOpenedAfterItsPlaylist() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hls");
        SimpleCache cache = new SimpleCache(dir, new LruCacheEvictor(1 << 20));
        HlsCacheDataSource source = new HlsCacheDataSourceFactory(Uri.parse("file:///x.m3u8"), cache,
                new FileDataSourceFactory(), null).createHlsDataSource();
        readThrough(source, "x.m3u8");
        readThrough(source, "s1.ts");
        assertEquals(100, cache.getCacheSpace());
    }

    @Test
    public void hlsSourceBypassesACacheThatFails() throws Exception {
        // getKeys answers with an empty set and every other call throws CacheException.
        Cache failing = (Cache) Proxy.newProxyInstance(Cache.class.getClassLoader(), new Class<?>[] {Cache.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getKeys")) {
                        return Collections.emptySet();
                    }
                    throw new Cache.CacheException("disk gone");
                });
        // Flag 2: ignore the cache once it has failed.
        HlsCacheDataSource source = new HlsCacheDataSourceFactory(Uri.parse("file:///x.m3u8"), failing,
                new FileDataSourceFactory(), null, 2).createHlsDataSource();
        // The first read surfaces the cache's failure as an IOException; the second read of the
        // same file completes without throwing.
        assertThrows(IOException.class, () -> readThrough(source, "s1.ts"));
        readThrough(source, "s1.ts");
    }
}
