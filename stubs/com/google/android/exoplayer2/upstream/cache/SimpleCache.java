package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the ExoPlayer media engine: a cache in one folder. Each span is a file named
 * "id.position.lastAccess.span"; an index file keeps each key's id, content length and (vendor
 * addition) saved playback position, so a new instance on the folder finds all of it again.
 */
public final class SimpleCache implements Cache {

    private static final String INDEX_FILE = "cached_content_index.properties";
    private static final String SPAN_SUFFIX = ".span";

    private final File cacheDir;
    private final CacheEvictor evictor;
    private final Map<String, Content> contents = new HashMap<>();
    private final Map<Integer, Content> contentsById = new HashMap<>();
    private long totalSpace;
    private int nextId;

    private static final class Content {
        final int id;
        final String key;
        final TreeSet<CacheSpan> spans = new TreeSet<>();
        long length = C.LENGTH_UNSET;
        long playbackPosition;
        boolean locked;

        Content(int id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        synchronized (this) {
            initialize();
        }
    }

    private void initialize() {
        cacheDir.mkdirs();
        Properties index = new Properties();
        File indexFile = new File(cacheDir, INDEX_FILE);
        if (indexFile.exists()) {
            try (FileInputStream in = new FileInputStream(indexFile)) {
                index.load(in);
            } catch (IOException e) {
                index.clear();
            }
        }
        for (String name : index.stringPropertyNames()) {
            if (name.startsWith("key.")) {
                int id = Integer.parseInt(name.substring(4));
                Content content = addContent(id, index.getProperty(name));
                content.length = Long.parseLong(index.getProperty("length." + id, "-1"));
                content.playbackPosition = Long.parseLong(index.getProperty("position." + id, "0"));
            }
        }
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(SPAN_SUFFIX)) {
                    CacheSpan span = spanOf(file);
                    if (span == null || span.length == 0) {
                        file.delete();
                    } else {
                        addSpan(span);
                    }
                }
            }
        }
        evictor.onCacheInitialized();
    }

    private Content addContent(int id, String key) {
        Content content = new Content(id, key);
        contents.put(key, content);
        contentsById.put(id, content);
        nextId = Math.max(nextId, id + 1);
        return content;
    }

    private Content getOrAddContent(String key) {
        Content content = contents.get(key);
        return content != null ? content : addContent(nextId, key);
    }

    /** Reads a span back from its file name, or null for a name that isn't one. */
    private CacheSpan spanOf(File file) {
        String[] parts = file.getName().split("\\.");
        try {
            Content content = contentsById.get(Integer.parseInt(parts[0]));
            if (content == null || parts.length != 4) {
                return null;
            }
            return new CacheSpan(content.key, Long.parseLong(parts[1]), file.length(),
                    Long.parseLong(parts[2]), file);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void addSpan(CacheSpan span) {
        contents.get(span.key).spans.add(span);
        totalSpace += span.length;
        evictor.onSpanAdded(this, span);
    }

    private void saveIndex() throws CacheException {
        Properties index = new Properties();
        for (Content content : contents.values()) {
            index.setProperty("key." + content.id, content.key);
            index.setProperty("length." + content.id, Long.toString(content.length));
            index.setProperty("position." + content.id, Long.toString(content.playbackPosition));
        }
        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, INDEX_FILE))) {
            index.store(out, null);
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    @Override
    public synchronized NavigableSet<CacheSpan> getCachedSpans(String key) {
        Content content = contents.get(key);
        return content == null ? new TreeSet<CacheSpan>() : new TreeSet<>(content.spans);
    }

    @Override
    public synchronized Set<String> getKeys() {
        return new HashSet<>(contents.keySet());
    }

    @Override
    public synchronized long getCacheSpace() {
        return totalSpace;
    }

    @Override
    public synchronized CacheSpan startReadWrite(String key, long position)
            throws InterruptedException, CacheException {
        while (true) {
            CacheSpan span = startReadWriteNonBlocking(key, position);
            if (span != null) {
                return span;
            }
            wait();
        }
    }

    @Override
    public synchronized CacheSpan startReadWriteNonBlocking(String key, long position)
            throws CacheException {
        Content content = getOrAddContent(key);
        CacheSpan floor = content.spans.floor(new CacheSpan(key, position, 0, 0, null));
        if (floor != null && floor.position + floor.length > position) {
            // Touch: the span's file is renamed with the new access time.
            long now = System.currentTimeMillis();
            File touched = new File(cacheDir, content.id + "." + floor.position + "." + now + SPAN_SUFFIX);
            // When the rename fails, this stub returns the old span as it was. ExoPlayer's
            // SimpleCache throws a CacheException for a failed rename instead.
            if (!floor.file.renameTo(touched)) {
                return floor;
            }
            CacheSpan newSpan = new CacheSpan(key, floor.position, floor.length, now, touched);
            content.spans.remove(floor);
            content.spans.add(newSpan);
            evictor.onSpanTouched(this, floor, newSpan);
            return newSpan;
        }
        if (content.locked) {
            return null;
        }
        content.locked = true;
        CacheSpan next = content.spans.higher(new CacheSpan(key, position, 0, 0, null));
        return new CacheSpan(key, position, next == null ? C.LENGTH_UNSET : next.position - position,
                0, null);
    }

    @Override
    public synchronized File startFile(String key, long position, long maxLength) throws CacheException {
        // ExoPlayer's SimpleCache asserts that startReadWrite has locked the key before it hands
        // out a file. This stub hands out a file for any key, locked or not.
        Content content = getOrAddContent(key);
        evictor.onStartFile(this, key, position, maxLength);
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new CacheException("Can't create " + cacheDir);
        }
        saveIndex();
        return new File(cacheDir, content.id + "." + position + "." + System.currentTimeMillis()
                + SPAN_SUFFIX);
    }

    @Override
    public synchronized void commitFile(File file) throws CacheException {
        // ExoPlayer's SimpleCache asserts that the key is locked and that the span ends within a
        // known content length. This stub commits any file whose name parses and that still
        // exists.
        CacheSpan span = spanOf(file);
        if (span == null) {
            throw new CacheException("Not a span file: " + file);
        }
        if (!file.exists()) {
            return;
        }
        if (span.length == 0) {
            file.delete();
            return;
        }
        addSpan(span);
        saveIndex();
    }

    @Override
    public synchronized void releaseHoleSpan(CacheSpan holeSpan) {
        // ExoPlayer's SimpleCache asserts that the span passed in is the hole locked for its key.
        // This stub unlocks the key for any span with that key.
        Content content = contents.get(holeSpan.key);
        if (content != null) {
            content.locked = false;
            removeIfEmpty(content);
        }
        notifyAll();
    }

    @Override
    public synchronized void removeSpan(CacheSpan span) throws CacheException {
        Content content = contents.get(span.key);
        if (content == null || !content.spans.remove(span)) {
            return;
        }
        totalSpace -= span.length;
        span.file.delete();
        evictor.onSpanRemoved(this, span);
        removeIfEmpty(content);
        saveIndex();
    }

    private void removeIfEmpty(Content content) {
        if (content.spans.isEmpty() && !content.locked) {
            contents.remove(content.key);
            contentsById.remove(content.id);
        }
    }

    @Override
    public synchronized boolean isCached(String key, long position, long length) {
        Content content = contents.get(key);
        if (content == null) {
            return false;
        }
        long end = position + length;
        long reached = position;
        for (CacheSpan span : content.spans) {
            if (span.position > reached) {
                break;
            }
            reached = Math.max(reached, span.position + span.length);
            if (reached >= end) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void setContentLength(String key, long length) throws CacheException {
        getOrAddContent(key).length = length;
        saveIndex();
    }

    @Override
    public synchronized long getContentLength(String key) {
        Content content = contents.get(key);
        return content == null ? C.LENGTH_UNSET : content.length;
    }

    /** Vendor addition: the playback position saved for the key, 0 if none. */
    public synchronized long getPlaybackPosition(String key) {
        Content content = contents.get(key);
        return content == null ? 0 : content.playbackPosition;
    }

    /** Vendor addition: saves the playback position of a cached key in the index. */
    public synchronized void setPlaybackPosition(String key, long positionMs) throws CacheException {
        Content content = contents.get(key);
        if (content == null) {
            throw new CacheException("Not in the cache: " + key);
        }
        content.playbackPosition = positionMs;
        saveIndex();
    }

    /** Vendor addition: removes every span and key. */
    public synchronized void clear() {
        for (Content content : new ArrayList<>(contents.values())) {
            for (CacheSpan span : new ArrayList<>(content.spans)) {
                try {
                    removeSpan(span);
                } catch (CacheException e) {
                    // The file is gone from the index below either way.
                }
            }
            removeIfEmpty(content);
        }
        try {
            saveIndex();
        } catch (CacheException e) {
            // Nothing is left to lose.
        }
    }
}
