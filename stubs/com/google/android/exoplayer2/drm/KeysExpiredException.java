package com.google.android.exoplayer2.drm;

/** Stand-in for the ExoPlayer media engine: expired DRM keys. */
public final class KeysExpiredException extends Exception {
}
