package com.google.android.exoplayer2.audio;

/** Stand-in for the ExoPlayer media engine: an audio decoder error. */
public class AudioDecoderException extends Exception {
}
