package com.google.android.exoplayer2.audio;

/** Stand-in for the ExoPlayer media engine: an audio processor; only its error type is used. */
public interface AudioProcessor {

    final class UnhandledFormatException extends Exception {
    }
}
