package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: raw resources are read by ContentDataSource; this holds their error type. */
public final class RawResourceDataSource {

    public static class RawResourceDataSourceException extends IOException {
        public RawResourceDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
