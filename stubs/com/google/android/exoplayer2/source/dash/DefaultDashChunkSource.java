package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for the ExoPlayer media engine: the DASH chunk source factory; it holds the chunk data source factory. */
public final class DefaultDashChunkSource {

    public static final class Factory implements DashChunkSource.Factory {

        public final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
