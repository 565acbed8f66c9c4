package com.google.android.exoplayer2.drm;

/** Stand-in for the ExoPlayer media engine: a decryption error. */
public class DecryptionException extends Exception {
}
