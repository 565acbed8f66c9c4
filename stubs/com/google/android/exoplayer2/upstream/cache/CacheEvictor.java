package com.google.android.exoplayer2.upstream.cache;

/** Stand-in for the ExoPlayer media engine: told of cache changes, removes spans to keep a limit. */
public interface CacheEvictor {

    void onCacheInitialized();

    void onStartFile(Cache cache, String key, long position, long length);

    void onSpanAdded(Cache cache, CacheSpan span);

    void onSpanRemoved(Cache cache, CacheSpan span);

    void onSpanTouched(Cache cache, CacheSpan oldSpan, CacheSpan newSpan);
}
