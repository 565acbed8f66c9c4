package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;

/** Stand-in for the ExoPlayer media engine: makes CacheDataSinks. */
public final class CacheDataSinkFactory implements DataSink.Factory {

    private final Cache cache;
    private final long maxCacheFileSize;

    public CacheDataSinkFactory(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    @Override
    public DataSink createDataSink() {
        return new CacheDataSink(cache, maxCacheFileSize);
    }
}
