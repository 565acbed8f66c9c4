package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for the ExoPlayer media engine: the SmoothStreaming chunk source factory; it holds the chunk data source factory. */
public final class DefaultSsChunkSource {

    public static final class Factory implements SsChunkSource.Factory {

        public final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
