/*
 * Only the PT hours, minutes and seconds form of the duration matches; anything else gives
 * C.TIME_UNSET, which makes the source dynamic here, whereas ExoPlayer reads dynamic from the MPD
 * type attribute.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for the ExoPlayer media engine: a DASH source; the duration is the MPD's mediaPresentationDuration. */
public final class DashMediaSource extends ManifestMediaSource {

    private static final Pattern DURATION = Pattern.compile(
            "mediaPresentationDuration=\"PT(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?\"");

    public final DashChunkSource.Factory chunkSourceFactory;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           Object eventListener) {
        super(manifestUri, manifestDataSourceFactory);
        this.chunkSourceFactory = chunkSourceFactory;
    }

    @Override
    protected long parseDurationMs(String manifest) {
        Matcher m = DURATION.matcher(manifest);
        if (!m.find()) {
            return C.TIME_UNSET;
        }
        double seconds = (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 3600)
                + (m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * 60)
                + (m.group(3) == null ? 0 : Double.parseDouble(m.group(3)));
        return (long) (seconds * 1000);
    }
}
