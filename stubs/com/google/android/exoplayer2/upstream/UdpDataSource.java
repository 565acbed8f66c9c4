package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: the UDP reader; only its error type is used. */
public final class UdpDataSource {

    public static final class UdpDataSourceException extends IOException {
    }
}
