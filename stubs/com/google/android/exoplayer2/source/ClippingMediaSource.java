package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: the clipping source; only its error type is used. */
public final class ClippingMediaSource {

    public static final class IllegalClippingException extends IOException {

        public final int reason;

        public IllegalClippingException(int reason) {
            this.reason = reason;
        }
    }
}
