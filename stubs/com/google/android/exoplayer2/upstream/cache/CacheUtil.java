package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

/** Stand-in for the ExoPlayer media engine: cache key helpers. */
public final class CacheUtil {

    private CacheUtil() {
    }

    public static String generateKey(Uri uri) {
        return uri.toString();
    }

    /**
     * Vendor addition: the key in the cache that stands for the given key: the key itself, else a
     * cached key that is the same but for its query (such as a changed access token); null if none.
     */
    public static String findMatchedKeyFromCache(Cache cache, String key) {
        if (key == null) {
            return null;
        }
        java.util.Set<String> keys = cache.getKeys();
        if (keys.contains(key)) {
            return key;
        }
        String base = stripQuery(key);
        for (String cached : keys) {
            if (stripQuery(cached).equals(base)) {
                return cached;
            }
        }
        return null;
    }

    private static String stripQuery(String key) {
        int query = key.indexOf('?');
        return query < 0 ? key : key.substring(0, query);
    }
}
