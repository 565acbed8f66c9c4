package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for the ExoPlayer media engine: makes CacheDataSources over an upstream factory. */
public final class CacheDataSourceFactory implements DataSource.Factory {

    private static final long DEFAULT_MAX_CACHE_FILE_SIZE = 2 * 1024 * 1024;

    private final Cache cache;
    private final DataSource.Factory upstreamFactory;

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new CacheDataSource(cache, upstreamFactory.createDataSource(), DEFAULT_MAX_CACHE_FILE_SIZE);
    }
}
