package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/** Stand-in for the ExoPlayer media engine: tracks of one kind that carry the same content. */
public final class TrackGroup {

    public final int length;
    private final Format[] formats;

    /**
     * Accepts zero formats, unlike ExoPlayer, which requires at least one.
     */
    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
