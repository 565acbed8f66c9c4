package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ExoPlayer media engine: the shared part of the DASH and SmoothStreaming
 * sources. They read their manifest and take the duration from it; they load no media chunks, so
 * the manifest read counts as loaded.
 */
public abstract class ManifestMediaSource implements MediaSource {

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;

    protected ManifestMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    /** Returns the duration in ms the manifest gives, or C.TIME_UNSET. */
    protected abstract long parseDurationMs(String manifest);

    @Override
    public void load(LoadListener listener) throws IOException {
        String manifest = readText(manifestDataSourceFactory.createDataSource(), manifestUri);
        LoadInfo info = new LoadInfo();
        info.durationMs = parseDurationMs(manifest);
        info.isDynamic = info.durationMs == C.TIME_UNSET;
        info.manifest = manifest;
        info.bufferedMs = info.isDynamic ? 0 : info.durationMs;
        info.prepared = true;
        info.complete = true;
        listener.onLoadProgress(info);
    }

    public static String readText(DataSource dataSource, Uri uri) throws IOException {
        try {
            dataSource.open(new DataSpec(uri));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            dataSource.close();
        }
    }
}
