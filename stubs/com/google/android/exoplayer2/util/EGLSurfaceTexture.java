package com.google.android.exoplayer2.util;

/** Stand-in for the ExoPlayer media engine: the GL surface texture; only its error type is used. */
public final class EGLSurfaceTexture {

    public static final class GlException extends RuntimeException {
    }
}
