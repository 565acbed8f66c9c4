package com.google.android.exoplayer2.text;

/** Stand-in for the ExoPlayer media engine: a subtitle decoder error. */
public class SubtitleDecoderException extends Exception {
}
