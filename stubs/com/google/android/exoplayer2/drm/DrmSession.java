package com.google.android.exoplayer2.drm;

/** Stand-in for the ExoPlayer media engine: a DRM session; only its error type is used. */
public interface DrmSession {

    class DrmSessionException extends Exception {
    }
}
