package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.util.NavigableSet;
import java.util.Set;

/**
 * Stand-in for the ExoPlayer media engine: a media cache of spans (byte ranges of a key's
 * content), each kept in its own file. SimpleCache is the implementation.
 */
public interface Cache {

    class CacheException extends IOException {
        public CacheException(String message) {
            super(message);
        }

        public CacheException(Throwable cause) {
            super(cause);
        }
    }

    NavigableSet<CacheSpan> getCachedSpans(String key);

    Set<String> getKeys();

    long getCacheSpace();

    /** Returns the cached span at position, or locks the key and returns the hole; waits for a lock. */
    CacheSpan startReadWrite(String key, long position) throws InterruptedException, CacheException;

    /** As startReadWrite, but returns null when another writer holds the key. */
    CacheSpan startReadWriteNonBlocking(String key, long position) throws CacheException;

    File startFile(String key, long position, long maxLength) throws CacheException;

    void commitFile(File file) throws CacheException;

    void releaseHoleSpan(CacheSpan holeSpan);

    void removeSpan(CacheSpan span) throws CacheException;

    boolean isCached(String key, long position, long length);

    void setContentLength(String key, long length) throws CacheException;

    long getContentLength(String key);
}
