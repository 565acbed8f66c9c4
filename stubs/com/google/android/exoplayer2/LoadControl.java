package com.google.android.exoplayer2;

/**
 * Stand-in for the ExoPlayer media engine: decides when the player keeps loading and when it may
 * start playing, from the buffered duration ahead of the playback position.
 */
public interface LoadControl {

    void onPrepared();

    void onStopped();

    void onReleased();

    boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed);

    boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering);
}
