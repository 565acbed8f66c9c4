/*
 * Feeds HLS playlist and segment requests to the player, choosing for each stretch of data a cache
 * file, an upstream read that also writes into the cache, or a plain upstream read. open derives a
 * cache key from the request: playlists use their own path, and segments use the manifest path
 * joined to the segment path and query. It then resolves the remaining length and calls
 * openNextSource. read advances readPosition and bytesRemaining, and when a source ends it closes
 * it and opens the next one from the new position. close reports bytes served from the cache and
 * releases any locked hole span.
 */
package com.vivo.playersdk.common.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TeeDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.vivo.playersdk.common.LogEx;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used for m3u8 playlist caching
 */
public final class HlsCacheDataSource implements DataSource {

    /**
     * Reports cache-read totals; close is the only place that triggers it.
     */
    public interface EventListener {

        /**
         * Called when bytes are read from the cache.
         *
         * @param cacheSizeBytes Current cache size in bytes.
         * @param cachedBytesRead Total bytes read from the cache since this method was last called.
         */
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Flags {
    }

    private static final String TAG = "HlsCacheDataSource";

    private final Cache cache;
    private final DataSource cacheReadSource;
    private final DataSource cacheWriteSource;
    private final DataSource upstreamSource;
    /**
     * Constructor flag bits: 1 blocks on a locked span, 2 skips the cache after a cache error, 4
     * skips the cache for requests of unknown length.
     */
    private final boolean blockingRead;
    private final boolean ignoreCacheOnError;
    private final boolean ignoreCacheOnUnbounded;

    private final EventListener eventListener;

    /**
     * initialPath, taken from the manifest uri, prefixes every segment key so segments of
     * different manifests do not share entries.
     */
    private final Uri originalUri;
    private Uri uri;
    private String initialPath;
    private int flags;
    private DataSource currentDataSource;
    /**
     * True while the currently opened source was given an unknown length, so its end marks the
     * true content length.
     */
    private boolean isLengthUnknown;
    private long readPosition;
    /**
     * May hold C.LENGTH_UNSET while the total is still unknown.
     */
    private long bytesRemaining;

    /**
     * A span locked for writing through cacheWriteSource; it is kept until closeCurrentSource
     * releases it.
     */
    private CacheSpan holeSpan;
    private String cacheKey;
    private boolean seenCacheError;
    private boolean bypassCache;
    /**
     * Set as a side effect of generateKey, so it always describes the uri of the latest open.
     */
    private boolean isM3u8Index;
    private boolean isLive;

    /**
     * Bytes served by cacheReadSource since the listener was last notified.
     */
    private long cachedBytesRead;

    public HlsCacheDataSource(
            Uri m3u8Uri,
            boolean isLive,
            Cache cache,
            DataSource upstreamSource,
            DataSource cacheReadSource,
            DataSink cacheWriteSink,
            @Flags int flags,
            EventListener eventListener) {
        this.originalUri = m3u8Uri;
        this.isLive = isLive;
        // An empty path is substituted so key building never appends null.
        initialPath = originalUri.getPath();
        if (initialPath == null) {
            initialPath = "";
        }
        this.cache = cache;
        this.cacheReadSource = cacheReadSource;
        // flags: 1 阻塞读取, 2 出错后绕过缓存, 4 长度未知的请求绕过缓存
        this.blockingRead = (flags & 1) != 0;
        this.ignoreCacheOnError = (flags & 2) != 0;
        this.ignoreCacheOnUnbounded = (flags & 4) != 0;
        this.upstreamSource = upstreamSource;
        // With a sink, upstream data is also copied into the cache; without one, uncached data is
        // read from upstream only.
        this.cacheWriteSource = cacheWriteSink != null
                ? new TeeDataSource(upstreamSource, cacheWriteSink)
                : null;
        this.eventListener = eventListener;
    }

    @Override
    public final void close() throws IOException {
        // Clearing uri first means getUri returns null after close unless upstream is the current
        // source.
        uri = null;

        notifyCachedBytesRead();
        try {
            closeCurrentSource();
        } catch (IOException e) {
            markCacheError(e);
            throw e;
        }
    }

    @Override
    public final Uri getUri() {
        // If this instance was opened without reading from the upstream then just return the uri
        // that was passed to open. Else delegate to the upstream.
        boolean readFromUpstream = (currentDataSource == upstreamSource);
        // Example: a segment served from a cache file reports the request uri, not the file uri
        // given to cacheReadSource.
        return readFromUpstream ?  currentDataSource.getUri() : uri;
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        try {
            uri = dataSpec.uri;
            flags = dataSpec.flags;
            // generateKey must run before the index check below because it sets isM3u8Index.
            cacheKey = generateKey(uri);
            readPosition = dataSpec.position;

            LogEx.i(TAG, "open, readPosition: " + readPosition + ", length: " + dataSpec.length + ", key: " + cacheKey + ", uri: " + uri.toString());

            // 非 m3u8 索引文件时，查找缓存中匹配的 key 以复用已有缓存
            if (!isM3u8Index) {
                // Only segments look for a matching stored key; a playlist keeps its path as the
                // key.
                String key = CacheUtil.findMatchedKeyFromCache(cache, cacheKey);
                if (key != null) {
                    cacheKey = key;
                }
            }

            // Example: with flag 2 set, one earlier cache failure makes every later open go
            // straight to upstream.
            bypassCache = (ignoreCacheOnError && seenCacheError)
                    || (dataSpec.length == C.LENGTH_UNSET && ignoreCacheOnUnbounded);
            if (dataSpec.length == C.LENGTH_UNSET && !bypassCache) {
                // The request length is unknown, try to resolve it from the cache.
                bytesRemaining = cache.getContentLength(cacheKey);
                // An unknown cached length leaves bytesRemaining as C.LENGTH_UNSET for the opened
                // source to resolve.
                if (bytesRemaining != C.LENGTH_UNSET) {
                    bytesRemaining -= dataSpec.position;
                    // Example: a stored length of 5000 with position 5000 leaves 0, so the request
                    // is beyond the content and open fails.
                    if (bytesRemaining <= 0) {
                        throw new DataSourceException(0);
                    }
                }
            } else {
                bytesRemaining = dataSpec.length;
            }
            // true marks the first source of this open, so any failure to open it is thrown
            // instead of treated as end of data.
            openNextSource(true);
        } catch (IOException e) {
            markCacheError(e);
            throw e;
        }
        return bytesRemaining;
    }

    @Override
    public final int read(byte[] buffer, int offset, int max) throws IOException {
        // Zero-length reads return before touching the source, and a known zero remainder means
        // end of input.
        if (max == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        try {
            int bytesRead = currentDataSource.read(buffer, offset, max);

            if (bytesRead >= 0) {
                // Only cache-file reads count toward the listener total; upstream and
                // write-through reads do not.
                if (currentDataSource == cacheReadSource) {
                    cachedBytesRead += bytesRead;
                }
                readPosition += bytesRead;
                if (bytesRemaining != C.LENGTH_UNSET) {
                    bytesRemaining -= bytesRead;
                }
            } else {
                // If the length was unknown, readPosition now equals the full content length, so
                // it is stored and the request is finished.
                if (isLengthUnknown) {
                    updateCacheContentLength(readPosition);
                    bytesRemaining = 0L;
                }
                closeCurrentSource();
                // Another source is opened only if data remains and that open did not hit an
                // out-of-range position; otherwise the end-of-input result is returned.
                if ((bytesRemaining > 0 || bytesRemaining == C.LENGTH_UNSET)
                        && openNextSource(false)) {
                    return read(buffer, offset, max);
                }
            }
            return bytesRead;
        } catch (IOException e) {
            markCacheError(e);
            throw e;
        }
    }

    /**
     * Polls a non-blocking lock up to retry times with sleep milliseconds between tries; with 10
     * and 10 it gives up after about 100 ms and returns null, which sends the read to upstream.
     */
    private CacheSpan startReadWriteWithRetry(int retry, long sleep) throws IOException {
        CacheSpan cacheSpan = null;
        for (int i = 0; null == cacheSpan && i < retry; ++i) {
            try {
                cacheSpan = cache.startReadWriteNonBlocking(cacheKey, readPosition);
                if (null == cacheSpan) {
                    Thread.sleep(sleep);
                }
            } catch (Cache.CacheException e) {
                // A cache failure stays a cache error, so ignoreCacheOnError can bypass the cache.
                throw e;
            } catch (Exception e) {
                // Any other failure, including an interrupt during sleep, is reported as an
                // interrupted read.
                throw new InterruptedIOException();
            }
        }

        return cacheSpan;
    }

    /**
     * Example: manifest path /live/index.m3u8 and segment /live/seg1.ts?t=1 give
     * /live/index.m3u8-exoplayer-m3u8-cache-delimiter-/live/seg1.ts?t=1.
     */
    private String generateKey(Uri uri) {
        // Set again for each uri, so a segment opened after a playlist is not taken for one.
        isM3u8Index = false;
        if (uri == null) {
            return null;
        }

        String path = uri.getPath();
        if (path == null) {
            return null;
        }

        // 判断是m3u8索引文件
        if (path.toLowerCase().endsWith(".m3u8")) {
            // m3u8 索引文件自身路径即是 key
            LogEx.i(TAG, "generateKey, this is a m3u8 index Uri: " + uri.toString() + ", path: " + path);
            isM3u8Index = true;
            return path;
        }

        // 为m3u8切片生成特定的key
        LogEx.i(TAG, "generateKey, this is a m3u8 slice Uri: " + uri.toString() + ", path: " + path);
        // 如果包含query，以path和query为key
        StringBuilder builder = new StringBuilder();
        builder.append(initialPath)
                .append("-exoplayer-m3u8-cache-delimiter-")
                .append(path);
        String query = uri.getQuery();
        if (query != null && !query.isEmpty()) {
            builder.append("?").append(query);
        }
        return builder.toString();
    }

    private void closeCurrentSource() throws IOException {
        if (currentDataSource == null) {
            return;
        }
        // The hole span is released in finally so the lock is dropped even when close throws.
        try {
            currentDataSource.close();
            currentDataSource = null;
            isLengthUnknown = false;
        } finally {
            if (holeSpan != null) {
                cache.releaseHoleSpan(holeSpan);
                holeSpan = null;
            }
        }
    }

    /**
     * @return Whether a source was opened successfully.
     * @throws IOException If the source cannot be opened.
     */
    private boolean openNextSource(boolean checkCache) throws IOException {
        // null means read from upstream without the cache; a non-null span is either cached data
        // or a locked hole.
        CacheSpan nextSpan;
        if (bypassCache) {
            nextSpan = null;
        } else if (blockingRead) {
            try {
                nextSpan = cache.startReadWrite(cacheKey, readPosition);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        } else {
            nextSpan = startReadWriteWithRetry(10, 10);
        }

        LogEx.i(TAG, "openNextSource, span: " + (nextSpan != null) + ", isM3u8Index: " + isM3u8Index + ", isLive: " + isLive);

        DataSpec dataSpec;
        // Playlists and live streams always come from upstream, even when a span was found.
        if (nextSpan == null || isM3u8Index || isLive) {
            // Bypass the cache.
            LogEx.i(TAG, "read from upsteam.");
            // A hole span returned here is locked, so it is released immediately to let other
            // readers write it.
            if (nextSpan != null && !nextSpan.isCached) {
                // 不使用缓存时释放已锁定的 span
                cache.releaseHoleSpan(nextSpan);
            }
            currentDataSource = upstreamSource;
            dataSpec =
                    new DataSpec(uri, readPosition, bytesRemaining, cacheKey, flags);
        } else if (nextSpan.isCached) {
            // Data is cached, read from cache.
            LogEx.i(TAG, "data is cached,  read from cache, file: " + nextSpan.file);
            Uri fileUri = Uri.fromFile(nextSpan.file);
            // Example: span at 1000 with length 500 and readPosition 1200 gives file offset 200
            // and 300 bytes, capped by bytesRemaining.
            long filePosition = readPosition - nextSpan.position;
            long length = nextSpan.length - filePosition;
            if (bytesRemaining != C.LENGTH_UNSET) {
                length = Math.min(length, bytesRemaining);
            }
            dataSpec = new DataSpec(fileUri, readPosition, filePosition, length, cacheKey, flags);
            currentDataSource = cacheReadSource;
        } else {
            // Data is not cached, and data is not locked, read-write from upstream.
            LogEx.i(TAG, "data is not cached,  read from upstream with cache backing, cacheWriteDataSource: " + cacheWriteSource);
            long length;
            // An open-ended span covers everything to the end, so only the request's remainder
            // limits the read.
            if (nextSpan.isOpenEnded()) {
                length = bytesRemaining;
            } else {
                length = nextSpan.length;
                if (bytesRemaining != C.LENGTH_UNSET) {
                    length = Math.min(length, bytesRemaining);
                }
            }
            dataSpec = new DataSpec(uri, readPosition, length, cacheKey, flags);
            // Without a write source the hole is released at once, since nothing will fill it.
            if (cacheWriteSource != null) {
                currentDataSource = cacheWriteSource;
                holeSpan = nextSpan;
            } else {
                currentDataSource = upstreamSource;
                cache.releaseHoleSpan(nextSpan);
            }
        }
        isLengthUnknown = dataSpec.length == C.LENGTH_UNSET;
        long resolvedLength = 0;
        boolean resourceLengthUnbounded = false;
        try {
            resolvedLength = currentDataSource.open(dataSpec);
        } catch (IOException e) {
            // Only a later source of unknown length may absorb the error, and only when a
            // POSITION_OUT_OF_RANGE reason appears somewhere in the cause chain.
            if (checkCache || !isLengthUnknown  ) {
                throw e;
            }
            // 仅当异常由读取位置越界引起时忽略该异常
            Throwable cause = e;
            while (cause != null) {
                if (cause instanceof DataSourceException && ((DataSourceException) cause).reason
                        == DataSourceException.POSITION_OUT_OF_RANGE) {
                    resourceLengthUnbounded = true;
                    break;
                }
                cause = cause.getCause();
            }
            if (!resourceLengthUnbounded) {
                throw e;
            }
        }

        // A source that reports its length turns an unknown remainder into a known one, and the
        // total end position is stored in the cache.
        if (isLengthUnknown && resolvedLength != C.LENGTH_UNSET) {
            bytesRemaining = resolvedLength;

            // Update the cache to reflect the resolved length.
            updateCacheContentLength(dataSpec.position + bytesRemaining);
        }
        // false tells read that the position lay past the content, so reading should stop.
        return !resourceLengthUnbounded;
    }

    private void updateCacheContentLength(long length) throws IOException {
        // The length is recorded only while writing into the cache, so reads from cache files or
        // plain upstream leave the stored metadata unchanged.
        if (currentDataSource == cacheWriteSource) {
            cache.setContentLength(cacheKey, length);
        }
    }

    private void markCacheError(IOException e) {
        // Failures while reading cache files, or cache-specific errors, set the flag that flag 2
        // uses to bypass the cache on later opens.
        if (currentDataSource == cacheReadSource || e instanceof Cache.CacheException) {
            seenCacheError = true;
        }
    }

    private void notifyCachedBytesRead() {
        // The counter is reset after each report, so every report covers only bytes read since the
        // previous one.
        if (eventListener != null && cachedBytesRead > 0) {
            eventListener.onCachedBytesRead(cache.getCacheSpace(), cachedBytesRead);
            cachedBytesRead = 0;
        }
    }
}
