/*
 * Reads the playlist as plain text and streams its segments one after another to the load
 * listener; only the first variant of a master playlist is read, unlike ExoPlayer, which keeps
 * every variant for adaptive switching.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ExoPlayer media engine: an HLS source. It reads the playlist (the first
 * variant of a master playlist), gives an HlsManifest with its timeline, then reads each segment
 * through the data source. A live playlist (no end tag) is read once; it is not refreshed.
 */
public final class HlsMediaSource implements MediaSource {

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The event handler and listener are ignored, so no load events are reported, unlike
     * ExoPlayer's HlsMediaSource, which delivers them.
     */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          Object eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void load(LoadListener listener) throws IOException {
        Uri playlistUri = manifestUri;
        String playlist = ManifestMediaSource.readText(dataSourceFactory.createDataSource(), playlistUri);
        String variant = uriAfter(playlist, "#EXT-X-STREAM-INF");
        if (variant != null) {
            playlistUri = resolve(playlistUri, variant);
            playlist = ManifestMediaSource.readText(dataSourceFactory.createDataSource(), playlistUri);
        }
        List<String> segments = new ArrayList<>();
        List<Long> segmentDurationsUs = new ArrayList<>();
        long durationUs = 0;
        String[] lines = playlist.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("#EXTINF:")) {
                String value = lines[i].substring(8).split(",")[0].trim();
                long segmentUs = (long) (Double.parseDouble(value) * 1000000);
                i++;
                while (i < lines.length && (lines[i].isEmpty() || lines[i].startsWith("#"))) {
                    i++;
                }
                if (i < lines.length) {
                    segments.add(resolve(playlistUri, lines[i].trim()).toString());
                    segmentDurationsUs.add(segmentUs);
                    durationUs += segmentUs;
                }
            }
        }
        boolean hasEndTag = playlist.contains("#EXT-X-ENDLIST");
        LoadInfo info = new LoadInfo();
        info.manifest = new HlsManifest(new HlsMediaPlaylist(hasEndTag, durationUs, segments));
        info.isDynamic = !hasEndTag;
        info.durationMs = hasEndTag ? durationUs / 1000 : C.TIME_UNSET;
        info.containerFormat = "hls";
        info.prepared = true;
        if (!listener.onLoadProgress(info)) {
            return;
        }
        byte[] buffer = new byte[64 * 1024];
        long loadedUs = 0;
        for (int i = 0; i < segments.size(); i++) {
            DataSource dataSource = dataSourceFactory.createDataSource();
            try {
                dataSource.open(new DataSpec(Uri.parse(segments.get(i))));
                while (dataSource.read(buffer, 0, buffer.length) != C.RESULT_END_OF_INPUT) {
                    if (!listener.onLoadProgress(info)) {
                        return;
                    }
                }
            } finally {
                dataSource.close();
            }
            loadedUs += segmentDurationsUs.get(i);
            info.bufferedMs = loadedUs / 1000;
            if (!listener.onLoadProgress(info)) {
                return;
            }
        }
        info.complete = true;
        listener.onLoadProgress(info);
    }

    private static String uriAfter(String playlist, String tag) {
        String[] lines = playlist.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(tag)) {
                for (int j = i + 1; j < lines.length; j++) {
                    if (!lines[j].isEmpty() && !lines[j].startsWith("#")) {
                        return lines[j].trim();
                    }
                }
            }
        }
        return null;
    }

    private static Uri resolve(Uri base, String reference) {
        return Uri.parse(java.net.URI.create(base.toString()).resolve(reference).toString());
    }
}
