package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the ExoPlayer media engine: writes the data it gets into cache files of at most
 * maxCacheFileSize bytes, each committed to the cache as a span.
 */
public final class CacheDataSink implements DataSink {

    public static class CacheDataSinkException extends Cache.CacheException {
        public CacheDataSinkException(IOException cause) {
            super(cause);
        }
    }

    private final Cache cache;
    private final long maxCacheFileSize;
    private DataSpec dataSpec;
    private String key;
    private File file;
    private FileOutputStream out;
    private long written;
    private long fileWritten;

    public CacheDataSink(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    @Override
    public void open(DataSpec dataSpec) throws CacheDataSinkException {
        this.dataSpec = dataSpec;
        key = dataSpec.key != null ? dataSpec.key : CacheUtil.generateKey(dataSpec.uri);
        written = 0;
        try {
            openNextFile();
        } catch (IOException e) {
            throw new CacheDataSinkException(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws CacheDataSinkException {
        try {
            int done = 0;
            while (done < length) {
                if (fileWritten == maxCacheFileSize) {
                    closeCurrentFile();
                    openNextFile();
                }
                int count = (int) Math.min(length - done, maxCacheFileSize - fileWritten);
                out.write(buffer, offset + done, count);
                done += count;
                fileWritten += count;
                written += count;
            }
        } catch (IOException e) {
            throw new CacheDataSinkException(e);
        }
    }

    @Override
    public void close() throws CacheDataSinkException {
        if (dataSpec == null) {
            return;
        }
        try {
            closeCurrentFile();
        } catch (IOException e) {
            throw new CacheDataSinkException(e);
        } finally {
            dataSpec = null;
        }
    }

    private void openNextFile() throws IOException {
        long maxLength = dataSpec.length == C.LENGTH_UNSET ? maxCacheFileSize
                : Math.min(dataSpec.length - written, maxCacheFileSize);
        file = cache.startFile(key, dataSpec.absoluteStreamPosition + written, maxLength);
        out = new FileOutputStream(file);
        fileWritten = 0;
    }

    private void closeCurrentFile() throws IOException {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } finally {
            out = null;
            File done = file;
            file = null;
            // This commits even when the close failed; ExoPlayer's CacheDataSink commits only
            // after a clean close and otherwise deletes the file.
            cache.commitFile(done);
        }
    }
}
