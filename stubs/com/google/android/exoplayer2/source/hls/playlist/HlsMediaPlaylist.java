package com.google.android.exoplayer2.source.hls.playlist;

import java.util.List;

/** Stand-in for the ExoPlayer media engine: an HLS media playlist: its segments and whether it has ended. */
public final class HlsMediaPlaylist {

    public final boolean hasEndTag;
    public final long durationUs;
    public final List<String> segmentUris;

    public HlsMediaPlaylist(boolean hasEndTag, long durationUs, List<String> segmentUris) {
        this.hasEndTag = hasEndTag;
        this.durationUs = durationUs;
        this.segmentUris = segmentUris;
    }
}
