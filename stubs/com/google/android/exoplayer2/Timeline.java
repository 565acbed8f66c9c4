package com.google.android.exoplayer2;

/** Stand-in for the ExoPlayer media engine: the single period of a prepared source. */
public final class Timeline {

    public final long durationMs;
    public final boolean isDynamic;

    public Timeline(long durationMs, boolean isDynamic) {
        this.durationMs = durationMs;
        this.isDynamic = isDynamic;
    }
}
