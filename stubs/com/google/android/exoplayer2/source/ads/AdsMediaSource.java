package com.google.android.exoplayer2.source.ads;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: the ads source; only its error type is used. */
public final class AdsMediaSource {

    public static final class AdLoadException extends IOException {

        public final int type;

        public AdLoadException(int type) {
            this.type = type;
        }
    }
}
