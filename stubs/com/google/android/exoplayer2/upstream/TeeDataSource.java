package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: reads from a source and writes what it reads to a sink. */
public final class TeeDataSource implements DataSource {

    private final DataSource upstream;
    private final DataSink dataSink;

    public TeeDataSource(DataSource upstream, DataSink dataSink) {
        this.upstream = upstream;
        this.dataSink = dataSink;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        long length = upstream.open(dataSpec);
        dataSink.open(dataSpec.length == C.LENGTH_UNSET && length != C.LENGTH_UNSET
                ? dataSpec.withLength(length) : dataSpec);
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int max) throws IOException {
        int read = upstream.read(buffer, offset, max);
        if (read > 0) {
            dataSink.write(buffer, offset, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void close() throws IOException {
        try {
            upstream.close();
        } finally {
            dataSink.close();
        }
    }
}
