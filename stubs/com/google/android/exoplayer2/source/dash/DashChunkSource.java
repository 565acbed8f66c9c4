package com.google.android.exoplayer2.source.dash;

/** Stand-in for the ExoPlayer media engine: the DASH chunk source; the stand-in loads no chunks. */
public interface DashChunkSource {

    interface Factory {
    }
}
