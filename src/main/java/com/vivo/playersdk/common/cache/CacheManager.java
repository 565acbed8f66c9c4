package com.vivo.playersdk.common.cache;

import android.content.Context;
import android.net.Uri;

/**
 * 缓存管理类
 */
public class CacheManager {
    /**
     * 默认的缓存生效类型
     */
    public static int EVICTOR_TYPE_DEFAULT;

    /**
     * 使用最少使用优先的数量上限淘汰策略
     */
    public static int EVICTOR_TYPE_LRUC = 1;

    /**
     * 使用最少使用优先的文件大小上限淘汰策略
     */
    public static int EVICTOR_TYPE_LRUS = 2;

    /**
     * @param cacheSize 缓存大小 [20M,1G]
     * @param evictorType CacheManager.EVICTOR_TYPE_DEFAULT
     */
    public static void initialize(long cacheSize, int evictorType) {
        // Only the first call takes effect; later calls return at once because the singleton
        // already exists, so size and evictor type cannot be changed afterwards.
        CacheManagerInternal.initialize(cacheSize, evictorType);
    }

    /**
     * @param cacheSize 缓存大小 [20M,1G]
     * @param evictorType 淘汰算法类型
     * @param cacheDirPath 缓存文件存放路径, sd 上的绝对路径，如 /sdcard/media_cache
     */
    public static void initialize(long cacheSize, int evictorType, String cacheDirPath) {
        CacheManagerInternal.initializeWithCacheDir(cacheSize, evictorType, cacheDirPath);
    }

    /**
     * True once either initialize overload has run, or once getInstance has been called anywhere,
     * since both create the singleton.
     */
    public static boolean initialized() {
        return CacheManagerInternal.isInitialized();
    }

    /**
     * 获取uri指向的内容缓存完整性
     * @param uri 指定的uri
     * @return 缓存完整率。例如 32.3f，表示已缓存 32.3%（范围为0-100）
     */
    public static float getCachedPercentByUrl(Context context, String uri) {
        return CacheManagerInternal.getInstance()
                .getCachedPercent(context, uri);
    }

    /**
     * 检查uri指向的内容是否已经缓存，默认只检查前64个字节（m3u8 文件检查前8个字节）
     * @return 是否已缓存
     */
    public static boolean isUrlContentCached(Context context, Uri uri) {
        // A length of -1 selects the default check length of 64 bytes, or 8 bytes for an m3u8
        // path.
        return CacheManagerInternal.getInstance()
                .isUrlContentCached(context, uri, -1);
    }

    /**
     * 清除缓存数据
     */
    public static void clearCache(Context context) {
        // Drops every cached entry for every URI, not just one piece of content.
        CacheManagerInternal.getInstance().clearCache(context);
    }
}
