package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: reads the data of one request. */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the range and returns its length, or C.LENGTH_UNSET when it is unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the count read, or C.RESULT_END_OF_INPUT at the end of the range. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
