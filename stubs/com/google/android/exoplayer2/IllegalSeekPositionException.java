package com.google.android.exoplayer2;

/** Stand-in for the ExoPlayer media engine: a seek outside the timeline. */
public final class IllegalSeekPositionException extends IllegalStateException {
}
