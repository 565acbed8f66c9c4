package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: the loader; its error type wraps a runtime error met while loading. */
public final class Loader {

    public static final class UnexpectedLoaderException extends IOException {
        public UnexpectedLoaderException(Throwable cause) {
            super("Unexpected " + cause.getClass().getSimpleName(), cause);
        }
    }
}
