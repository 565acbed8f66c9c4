package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: a data source error with a reason. */
public final class DataSourceException extends IOException {

    public static final int POSITION_OUT_OF_RANGE = 0;

    public final int reason;

    public DataSourceException(int reason) {
        this.reason = reason;
    }
}
