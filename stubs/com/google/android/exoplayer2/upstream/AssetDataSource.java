package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: the asset reader; only its error type is used. */
public final class AssetDataSource {

    public static final class AssetDataSourceException extends IOException {
    }
}
