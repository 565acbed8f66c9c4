package com.google.android.exoplayer2;

/** Stand-in for the ExoPlayer media engine: the player interface with its older listener name. */
public interface ExoPlayer extends Player {

    interface EventListener extends Player.EventListener {
    }
}
