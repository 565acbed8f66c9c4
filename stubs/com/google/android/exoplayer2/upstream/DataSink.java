package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: receives the data read from a source. */
public interface DataSink {

    interface Factory {
        DataSink createDataSink();
    }

    void open(DataSpec dataSpec) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
