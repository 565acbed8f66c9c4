package com.vivo.playersdk.common.cache;

import android.net.Uri;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSource.Factory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.player.impl.ExoPlayerImpl;

public final class HlsCacheDataSourceFactory implements DataSource.Factory, ExoPlayerImpl.TimelineChangeListener {

    private static final String TAG = "HlsCacheDataSourceFactory";

    private final Uri manifestUri;
    private final DataSink.Factory cacheSinkFactory;
    private final HlsCacheDataSource.EventListener eventListener;
    private final Factory upstreamFactory;
    private final Cache cache;
    private final Factory fileDataSourceFactory;
    private final int flags;

    private ExoPlayerImpl player;

    private HlsManifest hlsManifest;
    private boolean isLive;
    
    /**
     * Constructs a HlsCacheDataSourceFactory with sensible defaults.
     *
     * @param cache The cache.
     * @param upstreamFactory A {@link Factory} for creating upstream {@link DataSource}s for
     *     when data is unavailable in, or needs to be written to, the cache.
     */
    public HlsCacheDataSourceFactory(Uri manifestUri, Cache cache, Factory upstreamFactory, ExoPlayerImpl player) {
        // Flags 0 turn off blocking read and both bypass options.
        this(manifestUri, cache, upstreamFactory, player, 0);
    }

    /**
     * Constructs a HlsCacheDataSourceFactory with sensible defaults.
     *
     * @param cache The cache.
     * @param upstreamFactory A {@link Factory} for creating upstream {@link DataSource}s for
     *     when data is unavailable in, or needs to be written to, the cache.
     * @param flags A combination of {@link HlsCacheDataSource.Flags} or 0.
     */
    public HlsCacheDataSourceFactory(
            Uri manifestUri,
            Cache cache,
            Factory upstreamFactory,
            ExoPlayerImpl player,
            @HlsCacheDataSource.Flags int flags) {
        // 单个缓存文件最大 2MB
        this(manifestUri, cache, upstreamFactory, player, flags, 2097152L);
    }

    /**
     * Constructs a HlsCacheDataSourceFactory with sensible defaults.
     *
     * @param cache The cache.
     * @param upstreamFactory A {@link Factory} for creating upstream {@link DataSource}s for
     *     when data is unavailable in, or needs to be written to, the cache.
     * @param flags A combination of {@link HlsCacheDataSource.Flags} or 0.
     * @param maxCacheFileSize The maximum size of a cache file, in bytes. If the cache file being
     *     written to reaches this size then the write will progresses onto a new cache file.
     */
    public HlsCacheDataSourceFactory(
            Uri manifestUri,
            Cache cache,
            Factory upstreamFactory,
            ExoPlayerImpl player,
            @HlsCacheDataSource.Flags int flags,
            long maxCacheFileSize) {
        this(
                manifestUri,
                cache,
                upstreamFactory,
                player,
                new FileDataSourceFactory(),
                new CacheDataSinkFactory(cache, maxCacheFileSize),
                flags,
                /* eventListener= */ null);
    }


    /**
     * @param cache The cache.
     * @param upstreamFactory A {@link Factory} to create {@link DataSource}s for requesting
     *     data that's not in the cache.
     * @param cacheReadDataSourceFactory {@link Factory} for reading data from the cache.
     * @param cacheWriteDataSinkFactory {@link DataSink.Factory} for writing
     *     data to the cache, or null to disable writing.
     * @param flags A combination of {@link HlsCacheDataSource.Flags} or 0.
     * @param eventListener An optional {@link HlsCacheDataSource.EventListener}.
     */
    public HlsCacheDataSourceFactory(
            Uri manifestUri,
            Cache cache,
            Factory upstreamFactory,
            ExoPlayerImpl player,
            Factory cacheReadDataSourceFactory,
            DataSink.Factory cacheWriteDataSinkFactory,
            @HlsCacheDataSource.Flags int flags,
            HlsCacheDataSource.EventListener eventListener) {
        this.manifestUri = manifestUri;
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.player = player;
        if (player != null) {
            // Registers for timeline changes so live detection can reach the data sources created
            // later.
            player.addTimelineChangeListener(this);
        }
        this.fileDataSourceFactory = cacheReadDataSourceFactory;
        this.cacheSinkFactory = cacheWriteDataSinkFactory;
        this.flags = flags;
        this.eventListener = eventListener;
    }

    public HlsCacheDataSource createHlsDataSource() {
        LogEx.i(TAG, "createDataSource, m3u8Uri: " + manifestUri.toString());
        // isLive is read at creation time, so sources created before the first manifest callback
        // treat the stream as on demand.
        return new HlsCacheDataSource(
                manifestUri,
                isLive,
                cache,
                upstreamFactory.createDataSource(),
                fileDataSourceFactory.createDataSource(),
                cacheSinkFactory != null ? cacheSinkFactory.createDataSink() : null,
                flags,
                eventListener);
    }

    @Override
    public DataSource createDataSource() {
        return createHlsDataSource();
    }

    @Override
    protected void finalize() {
        if (player != null) {
            player.removeTimelineChangeListener(this);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        if (manifest == null) {
            return;
        }

        if (!(manifest instanceof HlsManifest)) {
            LogEx.i(TAG, "onTimelineChanged, not a HlsManifest, ignore it.");
            return;
        }

        hlsManifest = (HlsManifest) manifest;
        // A media playlist without an end tag is live. isLive is never set back to false, so a
        // later playlist that does end does not clear it.
        if (hlsManifest.mediaPlaylist != null && !hlsManifest.mediaPlaylist.hasEndTag) {
            // 是 live 资源
            isLive = true;
        }

        LogEx.i(TAG, "onTimelineChanged, isLive: " + isLive);
    }
}
