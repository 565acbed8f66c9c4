package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;

import java.io.IOException;

/**
 * Stand-in for the ExoPlayer media engine: a source of media. The player calls load on its
 * loading thread; the source reads its data through its data sources (so caches and bandwidth
 * meters see it) and reports what it has found after each read.
 */
public interface MediaSource {

    /** What loading has found so far. */
    final class LoadInfo {
        /** True once the duration and tracks are known. */
        public boolean prepared;
        /** True once all there is to load has been read. */
        public boolean complete;
        public long durationMs = C.TIME_UNSET;
        /** Media time loaded from the start, in ms. */
        public long bufferedMs;
        public boolean isDynamic;
        public TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
        public Object manifest;
        public String containerFormat;
    }

    interface LoadListener {
        /** Called on the loading thread after each step; may block; false stops loading. */
        boolean onLoadProgress(LoadInfo info);
    }

    void load(LoadListener listener) throws IOException, InterruptedException;
}
