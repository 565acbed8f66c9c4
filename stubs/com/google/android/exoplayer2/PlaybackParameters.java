package com.google.android.exoplayer2;

/** Stand-in for the ExoPlayer media engine: the playback speed. */
public final class PlaybackParameters {

    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
