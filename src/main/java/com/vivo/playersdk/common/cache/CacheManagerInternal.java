/*
 * Routes all cache access through a single instance that owns one lazily created SimpleCache,
 * configured from static settings. initialize or initializeWithCacheDir records the size limit,
 * eviction type and directory. getCache builds the SimpleCache on first use from those settings.
 * The query methods (cached percentage, cached prefix check, playback position) and clearCache all
 * go through getCache, so the settings are fixed once any of them has run.
 */
package com.vivo.playersdk.common.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.cache.CacheEvictor;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.vivo.playersdk.common.LogEx;

import java.io.File;
import java.util.Iterator;
import java.util.NavigableSet;

/**
 * 缓存管理类
 */
public class CacheManagerInternal {
    /**
     * Eviction type codes as accepted by initializeWithCacheDir; getCache maps 0 and 1 to
     * LeastRecentlyUsedCacheEvictor and 2 to LruCacheEvictor.
     */
    private static int evictorTypeDefault = 0;
    private static int evictorTypeLruc = 1;
    private static int evictorTypeLrus = 2;

    /**
     * Sizes are in bytes: 100 MiB default, and initialization clamps requests into 20 MiB through
     * 1 GiB.
     */
    private static long defaultCacheSize = (1024 * 1024 * 100);
    private static long minCacheSize = (1024 * 1024 * 20);
    private static long maxCacheSize = (1024 * 1024 * 1024);

    /**
     * These defaults (100 MiB, type 2) apply when getCache runs without any prior initialize call.
     */
    private static long cacheSize = defaultCacheSize;
    private static int evictorType = evictorTypeLrus;

    /**
     * Prefix lengths in bytes used by isUrlContentCached when the caller passes a negative length
     * or the uri is a playlist.
     */
    private static long defaultCheckLength = 64L;
    private static long m3u8CheckLength = 8L;

    private static File cacheDirectory;


    /**
     * A non-null instance doubles as the initialized flag, so any getInstance call also counts as
     * initialization.
     */
    private static CacheManagerInternal instance;
    private static byte[] instanceLock = new byte[0];

    /**
     * Created on the first getCache call and reused afterwards.
     */
    private SimpleCache simpleCache;

    private CacheManagerInternal() {
    }

    public static CacheManagerInternal getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new CacheManagerInternal();
            }
            return instance;
        }
    }

    public static String generateKey(Uri uri) {
        if (uri == null) {
            return null;
        }
        return CacheUtil.generateKey(uri);
    }

    /**
     * @param cacheSize 缓存大小 [20M,1G]
     * @param evictorType CacheManager.EVICTOR_TYPE_DEFAULT
     */
    public static void initialize(long cacheSize, int evictorType) {
        initializeWithCacheDir(cacheSize, evictorType, null);
    }

    /**
     * @param cacheSize 缓存大小 [20M,1G]
     * @param evictorType 淘汰算法类型
     * @param cacheDirPath 缓存文件存放路径, sd 上的绝对路径，如 /sdcard/media_cache
     */
    public static void initializeWithCacheDir(long cacheSize, int evictorType, String cacheDirPath) {
        // The first initialization wins, and so does an earlier getInstance call from any query
        // method, so later sizes, types or directories are ignored.
        if (isInitialized()) {
            return;
        }

        getInstance();
        // Types above 2 fall back to 0; for example 5 becomes 0, while a negative value is kept
        // and reaches the final else branch in getCache.
        CacheManagerInternal.evictorType = (evictorType > evictorTypeLrus) ? evictorTypeDefault : evictorType;
        // Example: 10 MiB is raised to 20 MiB, 2 GiB is lowered to 1 GiB, and 300 MiB is kept.
        CacheManagerInternal.cacheSize = (cacheSize < minCacheSize) ? minCacheSize
                : (cacheSize > maxCacheSize) ? maxCacheSize : cacheSize;
        // With no path, cacheDirectory stays unset and getCache later uses the app's external
        // cache directory.
        if (TextUtils.isEmpty(cacheDirPath)) {
            return;
        }

        cacheDirectory = new File(cacheDirPath);
        if (!cacheDirectory.exists()) {
            // mkdir creates only the last path level; if that fails, the directory still does not
            // exist and getCache switches to the fallback directory.
            cacheDirectory.mkdir();
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static boolean isM3u8Uri(Uri uri) {
        if (uri == null) {
            return false;
        }

        // Only the path is tested, so a query string does not hide the suffix and the match is
        // case-insensitive, for example /a/Index.M3U8?x=1 counts.
        String path = uri.getPath();
        if (path == null) {
            return false;
        }

        // 判断是m3u8文件
        return path.toLowerCase().endsWith(".m3u8");
    }

    /**
     * 获取uri指向的内容缓存完整性
     * @param uri 指定的uri
     * @return 缓存完整率。例如 32.3f，表示已缓存 32.3%（范围为0-100）
     */
    public float getCachedPercent(Context context, String uri) {
        if (uri == null) {
            return 0f;
        }

        SimpleCache cache = getCache(context);

        // The raw uri string is used directly as the cache key here, without generateKey or a
        // matched-key lookup.
        long contentLength = cache.getContentLength(uri);
        if (contentLength == 0 || contentLength == C.LENGTH_UNSET) {
            return 0f;
        }

        NavigableSet<CacheSpan> cachedSpans = cache.getCachedSpans(uri);
        if (cachedSpans == null) {
            return 0f;
        }

        long cachedSizeTotal = 0;

        Iterator<CacheSpan> itor = cachedSpans.iterator();
        while (itor.hasNext()) {
            CacheSpan next = itor.next();
            cachedSizeTotal += next.length;
        }

        // Multiplying in long before dividing keeps precision; for example spans of 300 and 23
        // bytes against a length of 1000 give 32300 / 1000 = 32.3.
        return ((float) (cachedSizeTotal * 100) / contentLength);
    }

    /**
     * 获取播放进度
     */
    public long getPlaybackPosition(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }

        SimpleCache cache = getCache(context);
        // If no stored key matches the uri, the position is reported as 0.
        String key = CacheUtil.findMatchedKeyFromCache(cache, generateKey(uri));
        if (key == null) {
            return 0;
        }

        return cache.getPlaybackPosition(key);
    }

    /**
     * Synchronized so concurrent first calls build only one SimpleCache; evictor type, size and
     * directory are read at that moment.
     */
    public synchronized SimpleCache getCache(Context context) {
        if (simpleCache == null) {
            CacheEvictor cacheEvictor;
            if (evictorType == evictorTypeDefault || evictorType == evictorTypeLruc) {
                cacheEvictor = new LeastRecentlyUsedCacheEvictor(cacheSize);
            } else if (evictorType == evictorTypeLrus) {
                cacheEvictor = new LruCacheEvictor(cacheSize);
            } else {
                cacheEvictor = new LeastRecentlyUsedCacheEvictor(cacheSize);
            }

            // Also covers a configured directory that was deleted or never created, such as when
            // mkdir failed.
            if (cacheDirectory == null || !cacheDirectory.exists()) {
                cacheDirectory = new File(context.getExternalCacheDir(), "media_cache");
            }
            simpleCache = new SimpleCache(cacheDirectory, cacheEvictor);
        }
        return simpleCache;
    }

    /**
     * 检查uri指向的内容是否已经缓存
     * @param uri 指定的uri
     * @param length 要判断的长度。例如指定length为1024，即判断uri的前1024个字节是否已经缓存
     *               当length是负数时，默认使用 defaultCheckLength；m3u8 文件使用 m3u8CheckLength
     * @return 是否已缓存
     */
    public boolean isUrlContentCached(Context context, Uri uri, long length) {
        if (uri == null) {
            return false;
        }
        // Example: length 1024 on a .m3u8 uri still checks only 8 bytes, while length -1 on any
        // other uri checks 64.
        long finalLength = length < 0 ? defaultCheckLength : length;
        if (isM3u8Uri(uri)) {
            finalLength = m3u8CheckLength;
        }
        SimpleCache cache = getCache(context);
        String cacheKey = CacheManagerInternal.generateKey(uri);
        // 查找缓存中与该 key 匹配的已缓存 key
        String found = CacheUtil.findMatchedKeyFromCache(cache, cacheKey);
        if (found == null) {
            return false;
        }
        // True only if the range from byte 0 through finalLength is present under the matched key.
        return cache.isCached(found, 0, finalLength);
    }

    /**
     * 清除缓存数据
     */
    public void clearCache(Context context) {
        LogEx.i("CacheManagerInternal", "clear cache ");
        SimpleCache cache = getCache(context);
        cache.clear();
    }

    public void setPlaybackPosition(Context context, Uri uri, long positionMs) {
        if (uri == null) {
            return;
        }
        SimpleCache cache = getCache(context);
        String cacheKey = CacheUtil.findMatchedKeyFromCache(cache, CacheManagerInternal.generateKey(uri));
        if (cacheKey == null) {
            return;
        }
        // Failures are logged rather than rethrown, so a failed position update does not reach the
        // caller.
        try {
            cache.setPlaybackPosition(cacheKey, positionMs);
        } catch (Exception e) {
            LogEx.e("CacheManagerInternal", "set playback position failed.", e);
        }
    }

}
