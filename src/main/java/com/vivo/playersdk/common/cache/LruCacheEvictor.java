/*
 * Keeps an ExoPlayer cache under a byte budget (maxCacheBytes) and a stream budget
 * (maxStreamCount) by choosing which spans the cache should remove. Spans are grouped by stream
 * key, which is the part of the span key before the m3u8 delimiter, and each stream is indexed
 * twice: entriesByKey holds its latest-added access time and spansByKey holds its spans sorted by
 * compareSpans. The add, remove and touch callbacks keep both maps and currentTotalBytes in step,
 * and onSpanAdded and onStartFile then run the eviction loop. The loop sticks with one stream in
 * currentEvictionKey until that stream is empty. It only makes progress when cache.removeSpan
 * leads back to onSpanRemoved, which lowers the total and shrinks the maps.
 */
package com.vivo.playersdk.common.cache;

import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheEvictor;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.vivo.playersdk.common.LogEx;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public final class LruCacheEvictor implements CacheEvictor, Comparator<CacheSpan> {

    private static final String TAG = "LRUSEvictor";
    /**
     * Separator inside span keys; spans whose keys share the text before it are treated as one
     * stream.
     */
    private static final String CACHE_DELIMIT = "-exoplayer-m3u8-cache-delimiter-";
    /**
     * A stream key ending in this suffix, compared case-insensitively, gets its spans ordered by
     * access time instead of by position.
     */
    private static final String M3U8_SUFFIX = ".m3u8";

    /**
     * Eviction keeps running while spansByKey holds more than this many distinct stream keys.
     */
    private static int DEFAULT_MAX_STREAM_COUNT = 100;
    private static int DEFAULT_MIN_STREAM_COUNT = 10;
    private static int DEFAULT_MAX_SPAN_COUNT = 1000;
    private static int MODE_KEY_LRU = 0;
    private static int MODE_SPAN_LRU = 1;
    private static int MODE_OLDEST_STREAM = 2;

    /**
     * For each stream, the timestamp of the latest span passed to addSpanToIndex, which is not
     * necessarily the largest timestamp; findLeastRecentlyUsedKey reads it.
     */
    private final HashMap<String, LruEntry> entriesByKey;
    /**
     * For each stream, its spans sorted by this evictor's compare; when a stream's last span is
     * removed, its entry leaves both maps.
     */
    private final HashMap<String, TreeSet<CacheSpan>> spansByKey;
    private final long maxCacheBytes;

    /**
     * The stream being drained across loop iterations and across calls; it is null when none is
     * chosen or after its last span is removed.
     */
    private String currentEvictionKey;
    /**
     * Sum of the lengths of spans held in spansByKey; a span is counted only when TreeSet.add
     * accepts it.
     */
    private long currentTotalBytes;

    private int maxStreamCount;
    private int evictionMode;

    public LruCacheEvictor(long maxBytes) {
        this.maxStreamCount = DEFAULT_MAX_STREAM_COUNT;
        this.evictionMode = MODE_KEY_LRU;
        this.maxCacheBytes = maxBytes;
        this.spansByKey = new HashMap<>();
        this.entriesByKey = new HashMap<>();
    }

    @Override
    public final void onCacheInitialized() {
    }

    @Override
    public final void onSpanAdded(Cache cache, CacheSpan cacheSpan) {
        if (cacheSpan == null) {
            LogEx.e(TAG, "onSpanAdded, span is null");
            return;
        }
        if (TextUtils.isEmpty(cacheSpan.key)) {
            LogEx.e(TAG, "span.key is null or empty");
            return;
        }

        // A span that compares equal to one already held, such as a second span at the same
        // position in a non-playlist stream, is not counted.
        if (addSpanToIndex(cacheSpan)) {
            currentTotalBytes += cacheSpan.length;
        }

        // Passing the new span steers the loop away from evicting in that span's stream while
        // another stream is available.
        evictUntilWithinLimits(cache, 0, cacheSpan);
    }

    @Override
    public final void onSpanRemoved(Cache cache, CacheSpan cacheSpan) {
        if (cacheSpan == null) {
            LogEx.e(TAG, "onSpanRemoved, span is null");
            return;
        }
        // An unknown span is logged and leaves the total unchanged.
        if (removeSpanFromIndex(cacheSpan)) {
            currentTotalBytes -= cacheSpan.length;
        }
    }

    @Override
    public final void onSpanTouched(Cache cache, CacheSpan oldSpan, CacheSpan newSpan) {
        // Removing and then re-adding refreshes the stream's timestamp and re-sorts the span; the
        // add may itself trigger eviction.
        onSpanRemoved(cache, oldSpan);
        onSpanAdded(cache, newSpan);
    }

    @Override
    public final void onStartFile(Cache cache, String key, long position, long length) {
        LogEx.e(TAG, "onStartFile, position: " + position + ", key: " + key);
        // Makes room for length bytes before the write; with no just-added span, nothing steers
        // eviction away from any stream.
        evictUntilWithinLimits(cache, length, null);
    }

    /**
     * Loops while bytes held plus requiredSpace exceed maxCacheBytes, or while too many streams
     * are held. For example, with a 100-byte limit, 90 bytes held and requiredSpace 20, spans are
     * removed until at most 80 bytes remain. A null candidate ends the loop even though a limit is
     * still exceeded.
     */
    private void evictUntilWithinLimits(Cache cache, long requiredSpace, CacheSpan justAddedSpan) {
        while (currentTotalBytes + requiredSpace > maxCacheBytes
                || spansByKey.size() > maxStreamCount) {
            CacheSpan spanToEvict = nextSpanToEvict(justAddedSpan);
            if (spanToEvict == null) {
                return;
            }

            try {
                cache.removeSpan(spanToEvict);
            } catch (Cache.CacheException e) {
                //do nothing
            }
        }
    }

    private boolean isPlaylistKey(String key) {
        if (key == null) return false;
        return key.toLowerCase().endsWith(M3U8_SUFFIX);
    }

    /**
     * Returns the stream with the smallest entriesByKey timestamp, or null when the map is empty;
     * on a tie, the first one iterated wins.
     */
    private String findLeastRecentlyUsedKey() {
        long leastRecentlyValue = Long.MAX_VALUE;
        String leastRecentlyKey = null;
        Iterator<Map.Entry<String, LruEntry>> iterator = entriesByKey.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LruEntry> entry = iterator.next();
            String key = entry.getKey();
            LruEntry lruEntry = entry.getValue();
            if (key == null || lruEntry == null) {
                continue;
            }
            if (lruEntry.lastAccessTimestamp < leastRecentlyValue) {
                leastRecentlyValue = lruEntry.lastAccessTimestamp;
                leastRecentlyKey = key;
            }
        }
        return leastRecentlyKey;
    }

    /**
     * Ranks streams by the timestamp of their first sorted span, which is the least recently
     * accessed span for playlist keys but the lowest-position span otherwise.
     */
    private String findOldestStreamKey() {
        long oldest = Long.MAX_VALUE;
        String oldestKey = null;

        Iterator<Map.Entry<String, TreeSet<CacheSpan>>> iterator = spansByKey.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TreeSet<CacheSpan>> entry = iterator.next();
            String key = entry.getKey();
            TreeSet<CacheSpan> spans = entry.getValue();
            if (key == null || spans == null || spans.size() == 0) {
                continue;
            }

            CacheSpan span = spans.first();
            if (span != null && span.lastAccessTimestamp < oldest) {
                oldest = span.lastAccessTimestamp;
                oldestKey = key;
            }
        }
        return oldestKey;
    }

    /**
     * For example, "abc-exoplayer-m3u8-cache-delimiter-7" maps to "abc"; a key without the
     * delimiter is its own stream key.
     */
    private String getStreamKey(CacheSpan span) {
        int index = span.key.indexOf(CACHE_DELIMIT);
        if (index == -1) {
            return span.key;
        } else {
            return span.key.substring(0, index);
        }
    }

    /**
     * Returns true only when the span is new to its stream's set, which tells onSpanAdded to count
     * its bytes.
     */
    private boolean addSpanToIndex(CacheSpan span) {
        String key = getStreamKey(span);
        LruEntry entry = entriesByKey.get(key);
        if (entry != null) {
            entry.lastAccessTimestamp = span.lastAccessTimestamp;
        } else {
            entry = new LruEntry();
            entry.lastAccessTimestamp = span.lastAccessTimestamp;
            entriesByKey.put(key, entry);
        }

        TreeSet<CacheSpan> spans = spansByKey.get(key);
        if (spans != null) {
            if (spans.add(span)) {
                return true;
            }
            return false;
        } else {
            // The evictor itself is the comparator, so the set orders spans by compareSpans and
            // treats spans that compare as 0 as duplicates.
            spans = new TreeSet<>(this);
            spans.add(span);
            spansByKey.put(key, spans);
            return true;
        }
    }

    /**
     * Returns true when the span was held. Removing a stream's last span also clears
     * currentEvictionKey if it pointed at that stream, so the next pick starts fresh.
     */
    private boolean removeSpanFromIndex(CacheSpan span) {
        String key = getStreamKey(span);
        String msg = null;
        if (!spansByKey.containsKey(key)) {
            msg = "remove span error, no stream in the map.";
        } else {
            TreeSet<CacheSpan> spans = spansByKey.get(key);
            if (spans.remove(span)) {
                if (spans.size() == 0) {
                    spansByKey.remove(key);
                    entriesByKey.remove(key);
                    if (key.equals(currentEvictionKey)) {
                        currentEvictionKey = null;
                    }
                }
                return true;
            } else {
                msg = "remove span error, span is not in the stream.";
            }

        }
        LogEx.e(TAG, msg);
        return false;
    }

    /**
     * MODE_OLDEST_STREAM selects by findOldestStreamKey; every other mode value selects by
     * findLeastRecentlyUsedKey.
     */
    private String chooseEvictionKey() {
        if (evictionMode == MODE_KEY_LRU) {
            return findLeastRecentlyUsedKey();
        } else if (evictionMode == MODE_SPAN_LRU) {
            return findLeastRecentlyUsedKey();
        } else if (evictionMode == MODE_OLDEST_STREAM) {
            return findOldestStreamKey();
        }

        //fail safe
        return findLeastRecentlyUsedKey();
    }

    /**
     * When the loop stays on the just-added span's stream, it takes first() (the lowest position,
     * or the least recently accessed span for playlists) instead of last(). Example: the current
     * stream is A and the new span is in A. If chooseEvictionKey gives B, B.last() is returned; if
     * it gives A again, A.first() is returned.
     */
    private CacheSpan nextSpanToEvict(CacheSpan justAddedSpan) {
        // the added span belongs to the current eviction key, so look for another key first.
        boolean forceRefreshKey = false;
        if (this.currentEvictionKey != null) {
            if (justAddedSpan != null && this.currentEvictionKey.equals(getStreamKey(justAddedSpan))) {
                forceRefreshKey = true;
                String newEvictionKey = chooseEvictionKey();
                if (newEvictionKey != null && !newEvictionKey.equals(this.currentEvictionKey)) {
                    this.currentEvictionKey = newEvictionKey;
                }
            }

            TreeSet<CacheSpan> spans = spansByKey.get(this.currentEvictionKey);
            if (spans != null && spans.size() > 0) {
                if (justAddedSpan != null && this.currentEvictionKey
                        .equals(getStreamKey(justAddedSpan))) {
                    return spans.first();
                }
                return spans.last();
            }

            // After a forced refresh that found the stream empty, this stops the loop instead of
            // picking again.
            if (forceRefreshKey) {
                return null;
            }
        }

        // Reached when there is no current stream, or when it had no spans and no forced refresh
        // happened.
        this.currentEvictionKey = chooseEvictionKey();
        if (this.currentEvictionKey == null) {
            return null;
        }

        TreeSet<CacheSpan> spans = spansByKey.get(this.currentEvictionKey);
        if (spans == null || spans.size() == 0) {
            return null;
        }

        if (justAddedSpan != null && this.currentEvictionKey.equals(getStreamKey(justAddedSpan))) {
            return spans.first();
        }

        return spans.last();
    }

    /**
     * Spans from different streams fall back to comparing stream keys. Within a playlist stream,
     * an older lastAccessTimestamp sorts first and ties use CacheSpan.compareTo. Otherwise spans
     * are ordered by position, and equal positions compare as 0.
     */
    public final int compareSpans(CacheSpan left, CacheSpan right) {
        String leftKey = getStreamKey(left);
        String rightKey = getStreamKey(right);
        if (!leftKey.equals(rightKey)) {
            LogEx.e(TAG,
                    "two spans have different key, left key: " + leftKey + ", right key: "
                            + rightKey);
            return leftKey.compareTo(rightKey);
        }

        if (isPlaylistKey(leftKey)) {
            if (left.lastAccessTimestamp - right.lastAccessTimestamp == 0) {
                return left.compareTo(right);
            } else if (left.lastAccessTimestamp < right.lastAccessTimestamp) {
                return -1;
            } else {
                return 1;
            }
        } else {
            long offset = left.position - right.position;
            if (offset == 0) {
                return 0;
            } else if (offset < 0) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    @Override
    public final int compare(CacheSpan left, CacheSpan right) {
        return this.compareSpans(left, right);
    }

    /**
     * Mutable holder, so a stream's timestamp can be updated in place inside entriesByKey.
     */
    final class LruEntry {

        public long lastAccessTimestamp;

        private LruEntry() {
        }
    }
}
