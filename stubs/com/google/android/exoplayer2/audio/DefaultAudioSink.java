package com.google.android.exoplayer2.audio;

/** Stand-in for the ExoPlayer media engine: the audio output; only its error type is used. */
public final class DefaultAudioSink {

    public static final class InvalidAudioTrackTimestampException extends RuntimeException {
    }
}
