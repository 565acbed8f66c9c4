package com.google.android.exoplayer2;

import java.io.IOException;

/** Stand-in for the ExoPlayer media engine: a playback error of a source, renderer or other cause. */
public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
    }

    public IOException getSourceException() {
        return type == TYPE_SOURCE ? (IOException) getCause() : null;
    }

    /**
     * No factory here makes TYPE_RENDERER, so this gives null in this stub; ExoPlayer's class has
     * createForRenderer for that case.
     */
    public Exception getRendererException() {
        return type == TYPE_RENDERER ? (Exception) getCause() : null;
    }

    public RuntimeException getUnexpectedException() {
        return type == TYPE_UNEXPECTED ? (RuntimeException) getCause() : null;
    }
}
