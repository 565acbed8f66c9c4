package com.google.android.exoplayer2.trackselection;

/** Stand-in for the ExoPlayer media engine: one selection (or null) per renderer. */
public final class TrackSelectionArray {

    public final int length;
    private final TrackSelection[] selections;

    public TrackSelectionArray(TrackSelection... selections) {
        this.selections = selections;
        this.length = selections.length;
    }

    public TrackSelection get(int index) {
        // Out of range gives null here; ExoPlayer's TrackSelectionArray throws instead.
        return index < length ? selections[index] : null;
    }
}
