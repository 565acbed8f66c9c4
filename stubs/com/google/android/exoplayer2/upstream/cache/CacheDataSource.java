package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TeeDataSource;

import java.io.IOException;

/**
 * Stand-in for the ExoPlayer media engine: reads cached spans from their files and the holes
 * between them from upstream, writing what upstream gives into the cache. A key held by another
 * writer is read from upstream without caching.
 */
public final class CacheDataSource implements DataSource {

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheReadSource;
    private final DataSource cacheWriteSource;
    private Uri uri;
    private String key;
    private int flags;
    private long readPosition;
    private long bytesRemaining;
    private DataSource current;
    private boolean currentLengthUnset;
    private CacheSpan lockedHole;

    public CacheDataSource(Cache cache, DataSource upstream, long maxCacheFileSize) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadSource = new FileDataSource();
        this.cacheWriteSource = new TeeDataSource(upstream, new CacheDataSink(cache, maxCacheFileSize));
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        key = dataSpec.key != null ? dataSpec.key : CacheUtil.generateKey(uri);
        flags = dataSpec.flags;
        readPosition = dataSpec.absoluteStreamPosition;
        bytesRemaining = dataSpec.length;
        if (bytesRemaining == C.LENGTH_UNSET && cache.getContentLength(key) != C.LENGTH_UNSET) {
            bytesRemaining = cache.getContentLength(key) - readPosition;
        }
        if (bytesRemaining != 0) {
            openNextSource();
        }
        return bytesRemaining;
    }

    private void openNextSource() throws IOException {
        // This stub never waits for a key another writer holds, and no flag makes it skip the
        // cache. ExoPlayer's CacheDataSource honours flags that block on a locked key or bypass
        // the cache.
        CacheSpan span = cache.startReadWriteNonBlocking(key, readPosition);
        DataSpec spec;
        if (span == null) {
            current = upstream;
            spec = new DataSpec(uri, readPosition, bytesRemaining, key, flags);
        } else if (span.isCached) {
            long filePosition = readPosition - span.position;
            long length = span.length - filePosition;
            if (bytesRemaining != C.LENGTH_UNSET) {
                length = Math.min(length, bytesRemaining);
            }
            current = cacheReadSource;
            spec = new DataSpec(Uri.fromFile(span.file), readPosition, filePosition, length, key, flags);
        } else {
            long length = span.isOpenEnded() ? bytesRemaining
                    : bytesRemaining == C.LENGTH_UNSET ? span.length : Math.min(span.length, bytesRemaining);
            current = cacheWriteSource;
            lockedHole = span;
            spec = new DataSpec(uri, readPosition, length, key, flags);
        }
        currentLengthUnset = spec.length == C.LENGTH_UNSET;
        long resolved = current.open(spec);
        if (currentLengthUnset && resolved != C.LENGTH_UNSET) {
            bytesRemaining = resolved;
            currentLengthUnset = false;
            if (current == cacheWriteSource) {
                cache.setContentLength(key, readPosition + resolved);
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int max) throws IOException {
        if (max == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int read = current.read(buffer, offset, max);
        if (read != C.RESULT_END_OF_INPUT) {
            readPosition += read;
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            return read;
        }
        if (currentLengthUnset) {
            // The end of an unbounded read is the end of the content.
            if (current == cacheWriteSource) {
                cache.setContentLength(key, readPosition);
            }
            bytesRemaining = 0;
        }
        closeCurrentSource();
        if (bytesRemaining != 0) {
            openNextSource();
            return read(buffer, offset, max);
        }
        return C.RESULT_END_OF_INPUT;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        closeCurrentSource();
    }

    private void closeCurrentSource() throws IOException {
        try {
            if (current != null) {
                current.close();
            }
        } finally {
            current = null;
            if (lockedHole != null) {
                cache.releaseHoleSpan(lockedHole);
                lockedHole = null;
            }
        }
    }
}
