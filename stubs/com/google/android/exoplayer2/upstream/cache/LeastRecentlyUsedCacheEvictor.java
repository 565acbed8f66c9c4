package com.google.android.exoplayer2.upstream.cache;

import java.util.Comparator;
import java.util.TreeSet;

/** Stand-in for the ExoPlayer media engine: removes the least recently used spans over a byte limit. */
public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor, Comparator<CacheSpan> {

    private final long maxBytes;
    private final TreeSet<CacheSpan> leastRecentlyUsed = new TreeSet<>(this);
    private long currentSize;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onCacheInitialized() {
    }

    @Override
    public void onStartFile(Cache cache, String key, long position, long length) {
        evictCache(cache, length);
    }

    @Override
    public void onSpanAdded(Cache cache, CacheSpan span) {
        if (leastRecentlyUsed.add(span)) {
            currentSize += span.length;
        }
        evictCache(cache, 0);
    }

    @Override
    public void onSpanRemoved(Cache cache, CacheSpan span) {
        if (leastRecentlyUsed.remove(span)) {
            currentSize -= span.length;
        }
    }

    @Override
    public void onSpanTouched(Cache cache, CacheSpan oldSpan, CacheSpan newSpan) {
        onSpanRemoved(cache, oldSpan);
        onSpanAdded(cache, newSpan);
    }

    @Override
    public int compare(CacheSpan lhs, CacheSpan rhs) {
        long diff = lhs.lastAccessTimestamp - rhs.lastAccessTimestamp;
        return diff == 0 ? lhs.compareTo(rhs) : (diff < 0 ? -1 : 1);
    }

    private void evictCache(Cache cache, long requiredSpace) {
        while (currentSize + requiredSpace > maxBytes && !leastRecentlyUsed.isEmpty()) {
            CacheSpan span = leastRecentlyUsed.first();
            try {
                cache.removeSpan(span);
            } catch (Cache.CacheException e) {
                // The span is dropped from the count below either way.
            }
            onSpanRemoved(cache, span);
        }
    }
}
