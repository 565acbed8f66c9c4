package com.google.android.exoplayer2.source.smoothstreaming;

/** Stand-in for the ExoPlayer media engine: the SmoothStreaming chunk source; the stand-in loads no chunks. */
public interface SsChunkSource {

    interface Factory {
    }
}
