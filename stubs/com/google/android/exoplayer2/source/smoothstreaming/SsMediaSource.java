package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for the ExoPlayer media engine: a SmoothStreaming source; the duration is the manifest's Duration over its TimeScale. */
public final class SsMediaSource extends ManifestMediaSource {

    private static final Pattern DURATION = Pattern.compile("<SmoothStreamingMedia[^>]*\\sDuration=\"(\\d+)\"");
    private static final Pattern TIME_SCALE = Pattern.compile("<SmoothStreamingMedia[^>]*\\sTimeScale=\"(\\d+)\"");

    public final SsChunkSource.Factory chunkSourceFactory;

    /**
     * The event handler and listener are ignored here, unlike ExoPlayer, which reports load events
     * to them.
     */
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                         SsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                         Object eventListener) {
        super(manifestUri, manifestDataSourceFactory);
        this.chunkSourceFactory = chunkSourceFactory;
    }

    @Override
    protected long parseDurationMs(String manifest) {
        Matcher duration = DURATION.matcher(manifest);
        if (!duration.find() || duration.group(1).equals("0")) {
            return C.TIME_UNSET;
        }
        Matcher timeScale = TIME_SCALE.matcher(manifest);
        long scale = timeScale.find() ? Long.parseLong(timeScale.group(1)) : 10000000L;
        return Long.parseLong(duration.group(1)) * 1000 / scale;
    }
}
