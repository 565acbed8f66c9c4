package com.google.android.exoplayer2.mediacodec;

/** Stand-in for the ExoPlayer media engine: the codec renderer; only its error type is used. */
public abstract class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {
    }
}
