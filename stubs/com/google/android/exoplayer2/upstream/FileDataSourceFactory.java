package com.google.android.exoplayer2.upstream;

/** Stand-in for the ExoPlayer media engine: makes FileDataSources. */
public final class FileDataSourceFactory implements DataSource.Factory {

    @Override
    public DataSource createDataSource() {
        return new FileDataSource();
    }
}
