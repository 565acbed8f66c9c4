package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

/**
 * Stand-in for the ExoPlayer media engine: a request for a range of data. The upstream package
 * reads files, content and HTTP for real and passes transfers to its listeners.
 */
public final class DataSpec {

    public final Uri uri;
    /** Position of the range in the whole stream. */
    public final long absoluteStreamPosition;
    /** Position to read from in the data at uri (differs from the above for a cache file). */
    public final long position;
    /** Length of the range, or C.LENGTH_UNSET to the end. */
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET, null, 0);
    }

    public DataSpec(Uri uri, long absoluteStreamPosition, long length, String key, int flags) {
        this(uri, absoluteStreamPosition, absoluteStreamPosition, length, key, flags);
    }

    public DataSpec(Uri uri, long absoluteStreamPosition, long position, long length, String key,
                    int flags) {
        // Unchecked here; ExoPlayer rejects negative positions and lengths neither positive nor
        // LENGTH_UNSET.
        this.uri = uri;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }

    public DataSpec withLength(long newLength) {
        return new DataSpec(uri, absoluteStreamPosition, position, newLength, key, flags);
    }
}
