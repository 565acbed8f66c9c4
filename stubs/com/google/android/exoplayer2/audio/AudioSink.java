package com.google.android.exoplayer2.audio;

/** Stand-in for the ExoPlayer media engine: the audio output; only its error types are used. */
public interface AudioSink {

    final class ConfigurationException extends Exception {
    }

    final class InitializationException extends Exception {
    }

    final class WriteException extends Exception {
    }
}
