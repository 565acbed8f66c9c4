package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;

import java.io.File;

/** Stand-in for the ExoPlayer media engine: a cached byte range (with its file) or a hole. */
public class CacheSpan implements Comparable<CacheSpan> {

    public final String key;
    public final long position;
    /** Length, or C.LENGTH_UNSET for a hole that runs to the end. */
    public final long length;
    public final boolean isCached;
    public final File file;
    public final long lastAccessTimestamp;

    public CacheSpan(String key, long position, long length, long lastAccessTimestamp, File file) {
        this.key = key;
        this.position = position;
        this.length = length;
        this.isCached = file != null;
        this.file = file;
        this.lastAccessTimestamp = lastAccessTimestamp;
    }

    public boolean isOpenEnded() {
        return length == C.LENGTH_UNSET;
    }

    @Override
    public int compareTo(CacheSpan another) {
        if (!key.equals(another.key)) {
            return key.compareTo(another.key);
        }
        return Long.compare(position, another.position);
    }
}
