package com.google.android.exoplayer2.mediacodec;

/** Stand-in for the ExoPlayer media engine: codec queries; only its error type is used. */
public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
    }
}
