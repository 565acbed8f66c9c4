package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

/**
 * Stand-in for the ExoPlayer media engine: the track a renderer plays from a group. The package
 * maps the source's groups to the player's renderers by type and selects a track for each.
 */
public interface TrackSelection {

    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    TrackGroup getTrackGroup();

    int getSelectedIndexInTrackGroup();
}
