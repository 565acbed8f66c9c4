package com.google.android.exoplayer2.drm;

/** Stand-in for the ExoPlayer media engine: an unsupported DRM scheme. */
public final class UnsupportedDrmException extends Exception {

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
