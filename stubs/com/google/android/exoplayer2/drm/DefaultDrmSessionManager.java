package com.google.android.exoplayer2.drm;

/** Stand-in for the ExoPlayer media engine: the DRM session manager; only its error type is used. */
public class DefaultDrmSessionManager {

    public static final class MissingSchemeDataException extends Exception {
    }
}
