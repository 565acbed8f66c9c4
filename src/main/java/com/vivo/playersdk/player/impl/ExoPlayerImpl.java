/*
 * Adapts a SimpleExoPlayer to the SDK's BasePlayerImpl contract, turning player commands into
 * ExoPlayer calls and ExoPlayer callbacks into the SDK's state, info, buffering, seek and error
 * notifications. A URI is turned into a DASH, SmoothStreaming, HLS or extractor media source,
 * optionally wrapped in a disk cache and a suspendable bandwidth meter, and is then prepared with
 * any pending bookmark seek. PlayerEventListener posts state changes to the constructing thread's
 * handler and maintains playerState, preparationState, buffering and pendingSeekCount. Those
 * fields are what the command methods read. Playback errors are mapped to numeric PlayerErrorCode
 * values by exception class. CachePositionTask saves, restores or clears a per-URI playback
 * position on a background executor.
 */
package com.vivo.playersdk.player.impl;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.media.NotProvisionedException;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioDecoderException;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.drm.DecryptionException;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.MetadataDecoderException;
import com.google.android.exoplayer2.offline.DownloadException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashManifestStaleException;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.SampleQueueMappingException;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.EGLSurfaceTexture;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;
import com.vivo.playersdk.common.BackgroundExecutors;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.CustomLoadControl;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.playersdk.common.PlayerErrorCode;
import com.vivo.playersdk.common.SuspendableBandwidthMeter;
import com.vivo.playersdk.common.cache.CacheManagerInternal;
import com.vivo.playersdk.common.cache.HlsCacheDataSourceFactory;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.model.VideoTrackInfo;
import com.vivo.playersdk.player.base.BasePlayerImpl;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The SDK's own view of playback lives in playerState, preparationState and related flags, which
 * the listener and the command methods both write; the ExoPlayer state is read directly only for
 * positions, formats and playWhenReady.
 */
public class ExoPlayerImpl extends BasePlayerImpl {

    private final static String TAG = "ExoPlayerImpl";

    /**
     * Created once in the constructor and never replaced, so release() leaves this object unusable
     * for further playback.
     */
    private SimpleExoPlayer player;

    /**
     * Static, so every instance shares one meter, and its estimates feed the adaptive track
     * selection built in each constructor.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final TrackSelection.Factory trackSelectionFactory =
            new FixedTrackSelection.Factory();

    /**
     * Set by the setDataSource overloads and prepareSource, and consumed by prepareAsync; it stays
     * null until one of them has run.
     */
    private MediaSource mediaSource;
    /**
     * Holds the video size and bitrate limits and the per-renderer overrides set by the limit,
     * select and clear methods.
     */
    private DefaultTrackSelector trackSelector;

    /**
     * Filled in only by onVideoSizeChanged; it reads 0 until the first size report.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;

    /**
     * Kept only so updateScreenKeepOn can toggle keep-screen-on; setSurface alone does not set it.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Null until setWakeMode is called, and setStayAwake does nothing to it while null.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Together with screenOnWhilePlaying, this decides keep-screen-on; it is true only between a
     * READY-and-playing report and the next pause, stop, reset, release, end or error.
     */
    private boolean stayAwake;
    private boolean screenOnWhilePlaying;
    /**
     * Set on a BUFFERING report so that the next READY report also emits the buffering-end info
     * and state.
     */
    private boolean buffering = false;
    /**
     * 0 means not prepared (seeks become bookmarks), 1 means prepare was issued and the prepared
     * callback is still pending, and 2 means the prepared callback was delivered.
     */
    private int preparationState = 0;
    /**
     * Becomes true once initPlayer attaches the listeners, so prepareAsync attaches them only on
     * first use.
     */
    private boolean playerInitialized = false;

    // index in track selection
    private int videoRenderIndex = -1;

    // index in track group
    private int selectedVideoIndex = -1;

    /**
     * Highest buffered percentage reported so far; prepareAsync resets it to 0, and
     * onLoadingChanged only reports values above it.
     */
    private int bufferedPercent = 0;

    /**
     * Track groups of the video renderer from the last getVideoTrackList call, which
     * selectVideoTrack must pass back with its override.
     */
    private TrackGroupArray trackGroups;

    /**
     * Caller's last setPlayWhenReady value, re-applied by prepareSource so a start request made
     * before the source exists is honoured.
     */
    private boolean playWhenReady = false;
    /**
     * Set by prepareSource; once true, pause() no longer clears playWhenReady, so a later
     * prepareSource keeps the earlier request.
     */
    private boolean playWhenReadyRequested = false;
    private Constants.PlayerState playerState = Constants.PlayerState.IDLE;

    /**
     * Start position in ms to seek to right after preparation; it is filled from PlayerParams or
     * from a seekTo made before preparing, and cleared once used.
     */
    private long bookmarkPosition = 0;
    /**
     * Set by start() after completion so isPlaying reports true while the player rewinds, until
     * READY with playWhenReady clears it.
     */
    private boolean restartPending = false;
    /**
     * Written by CachePositionTask on a background thread and returned by getCachedPosition only
     * while caching is enabled.
     */
    private long cachedPosition;
    /**
     * True only when PlayerParams asked for caching and the URL is not a local file; it decides
     * whether media sources get a cache data source and whether positions are saved.
     */
    private boolean cacheEnabled = false;
    /**
     * Changed only when a CustomLoadControl exists, because applyPreloadMode returns before
     * storing the mode otherwise.
     */
    private int preloadMode = PRELOAD_MODE_DEFAULT;
    /**
     * Read when the HTTP data source factory is built, so it has to be set before the media source
     * is created.
     */
    private boolean proxyDisabled = false;
    /**
     * The latest bandwidth-metered factory; DASH and SmoothStreaming chunk sources and the
     * uncached HLS and extractor sources read through it.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Set from the stream type, or by the extractor callback for progressive media; an empty value
     * reads as "unknown".
     */
    private String containerFormatName = "";
    private boolean looping = false;
    /**
     * Meter of the most recent metered factory; setSuspendBuffering and getSuspendBuffering act on
     * it, and release() unsuspends it.
     */
    private SuspendableBandwidthMeter suspendBandwidthMeter;
    /**
     * Non-null only when PlayerParams asked for the custom load control; preload modes, bitrate
     * updates and continue-buffering rely on it.
     */
    private CustomLoadControl loadControl;
    private ProxyObserver proxyObserver;
    /**
     * URI of the last created media source; CachePositionTask keys stored positions by it and does
     * nothing while it is null.
     */
    private Uri currentUri;

    /**
     * Flat list built by getVideoTrackList, indexed by selectedVideoIndex in
     * getSelectedVideoTrack.
     */
    private ArrayList<VideoTrackInfo> videoTrackList;
    private final PlayerEventListener eventListener;
    /**
     * A copy-on-write set, so a listener can add or remove listeners while onTimelineChanged
     * iterates.
     */
    private final CopyOnWriteArraySet<TimelineChangeListener> timelineListeners;

    private Context context;
    /**
     * Created without a Looper argument, so it is bound to the constructing thread's looper, and
     * the state callbacks run there.
     */
    private Handler handler;
    /**
     * Receives each timeline update with its manifest; the library's change reason is not passed
     * on.
     */
    public interface TimelineChangeListener {
        void onTimelineChanged(Timeline timeline, Object info);
    }


    /**
     * Maps a source IOException to a code by testing classes in order, so the first matching
     * branch wins. An exception whose class is exactly HttpDataSourceException is split by cause
     * and otherwise offset by its type, and HttpDataSourceException subclasses fall through to
     * their own branches. Codes that add a field keep the detail: an InvalidResponseCodeException
     * with HTTP 404 gives MEDIA_SOURCE_ERROR_SERVER_INVALID_CODE plus 404. Anything unmatched,
     * including null, becomes MEDIA_SOURCE_ERROR_UNKNOWN.
     */
    private int toIoErrorCode(IOException e){
        if (e instanceof RawResourceDataSource.RawResourceDataSourceException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_RAW_RESOURCE_DATA;
        } else if (e instanceof FileDataSource.FileDataSourceException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_FILE_DATA;
        } else if (e instanceof AssetDataSource.AssetDataSourceException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_ASSET_DATA;
        } else if (e instanceof UdpDataSource.UdpDataSourceException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_UDP_DATA;
        } else if (e instanceof ContentDataSource.ContentDataSourceException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_CONTENT_DATA;
        } else if (e instanceof HttpDataSource.HttpDataSourceException &&
                   e.getClass().equals(HttpDataSource.HttpDataSourceException.class)) {
            if (e.getCause() instanceof NoRouteToHostException) {
                return PlayerErrorCode.MEDIA_SOURCE_ERROR_SERVER_NO_ROUTE_TO_HOST;
            } else if (e.getCause() instanceof ProtocolException) {
                return PlayerErrorCode.MEDIA_SOURCE_ERROR_SERVER_PROTOCOL;
            }
            // The exception's type field is added to the base, so open, read and close failures
            // get distinct codes.
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_HTTP_DATA + ((HttpDataSource.HttpDataSourceException)e).type;
        } else if (e instanceof HttpDataSource.InvalidContentTypeException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_SERVER_INVALID_CONTENT_TYPE;
        } else if (e instanceof DataSourceException &&
                ((DataSourceException)e).reason == DataSourceException.POSITION_OUT_OF_RANGE) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_SERVER_OUT_OF_RANGE;
        } else if (e instanceof HttpDataSource.InvalidResponseCodeException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_SERVER_INVALID_CODE + ((HttpDataSource.InvalidResponseCodeException)e).responseCode;
        } else if (e instanceof AdsMediaSource.AdLoadException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_LOAD_AD + ((AdsMediaSource.AdLoadException)e).type;
        } else if (e instanceof Loader.UnexpectedLoaderException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_LOAD_UNEXPECTED;
        } else if (e instanceof UnrecognizedInputFormatException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_PARSER_UNRECOGNIZED_INPUT_FORMAT;
        } else if (e instanceof ParserException &&
                   !(e.getCause() instanceof SsManifestParser.MissingFieldException)) {
           return toParserErrorCode(e);
        } else if (e instanceof CacheDataSink.CacheDataSinkException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_CACHE_DATA_SINK;
        } else if (e instanceof Cache.CacheException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_CACHE;
        } else if (e instanceof MergingMediaSource .IllegalMergeException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_ILLEGAL_MERGE;
        } else if (e instanceof ClippingMediaSource.IllegalClippingException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_ILLEGAL_CLIPPING + ((ClippingMediaSource.IllegalClippingException)e).reason;
        } else if (e instanceof SampleQueueMappingException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_ILLEGAL_SAMPLE_QUEUE_MAPPING;
        } else if (e instanceof HlsPlaylistTracker.PlaylistStuckException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_STREAMING_HLS_PLAY_LIST_STUCK;
        } else if (e instanceof HlsPlaylistTracker.PlaylistResetException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_STREAMING_HLS_PLAY_LIST_RESET;
        } else if (e instanceof ParserException
                && (e.getCause()) instanceof SsManifestParser.MissingFieldException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_STREAMING_MISSING_FIELD;
        } else if (e instanceof BehindLiveWindowException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_STREAMING_BEHIND_LIVE_WINDOW;
        } else if (e instanceof DashManifestStaleException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_STREAMING_DASH_MANIFEST_STATLE;
        } else if (e instanceof PriorityTaskManager.PriorityTooLowException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_OTHER_PRIORITY_TOO_LOW;
        } else if (e instanceof DownloadException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_OTHER_DOWNLOAD;
        } else if (e instanceof EOFException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_OTHER_EOF;
        } else if (e instanceof FileNotFoundException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_OTHER_FILE_NOT_FOUND;
        }

        return PlayerErrorCode.MEDIA_SOURCE_ERROR_UNKNOWN;
    }

    /**
     * Classifies a ParserException by its immediate cause only; a cause deeper in the chain, or no
     * cause at all, yields the parser-unknown code.
     */
    private int toParserErrorCode(Exception e) {
        Throwable cause = e.getCause();
        if (cause == null) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_PARSER_UNKNOWN;
        }

        if (cause instanceof NumberFormatException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_PARSER_NUMBER_FORMAT;
        } else if (cause instanceof UnsupportedEncodingException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_PARSER_UNSUPPORTED_ENCODING;
        } else if (cause instanceof XmlPullParserException) {
            return PlayerErrorCode.MEDIA_SOURCE_ERROR_PARSER_XML_PULL_PARSER;
        }

        return PlayerErrorCode.MEDIA_SOURCE_ERROR_PARSER_UNKNOWN;
    }

    /**
     * Classifies a renderer exception by its own class only, without walking causes, in the order
     * shown. An UnsupportedDrmException adds its reason to the base code. A null or unmatched
     * exception yields MEDIA_RENDER_ERROR_UNKNOWN.
     */
    private int toRendererErrorCode(Exception e) {
        if (e instanceof DefaultDrmSessionManager.MissingSchemeDataException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DRM_MISSING_SCHEME_DATA;
        } else if (e instanceof DecryptionException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DRM_DECRYPTION;
        } else if (e instanceof DrmSession.DrmSessionException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DRM_SESSION;
        } else if (e instanceof KeysExpiredException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DRM_KEYS_EXPIRED;
        } else if (e instanceof MediaCodec.CryptoException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DRM_CRYPTO;
        } else if (e instanceof NotProvisionedException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DRM_NOT_PROVISIONED;
        } else if (e instanceof DeniedByServerException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DRM_DENIED_BY_SERVER;
        } else if (e instanceof UnsupportedDrmException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DRM_UNSUPPORTED
                    + ((UnsupportedDrmException)e).reason;
        } else if (e instanceof MediaCodecUtil.DecoderQueryException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DECODER_QUERY;
        } else if (e instanceof MediaCodecRenderer.DecoderInitializationException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DECODER_INITIALIZATION;
        } else if (e instanceof MetadataDecoderException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DECODER_METADATA;
        } else if (e instanceof AudioDecoderException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DECODER_AUDIO;
        } else if (e instanceof SubtitleDecoderException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_DECODER_SUBTITLE;
        } else if (e instanceof AudioProcessor.UnhandledFormatException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_AUDIO_UNHANDLED_FORMAT;
        } else if (e instanceof AudioSink.ConfigurationException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_AUDIO_SINK_CONFIGURATION;
        } else if (e instanceof AudioSink.InitializationException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_AUDIO_SINK_INITIALIZATION;
        } else if (e instanceof AudioSink.WriteException) {
            return PlayerErrorCode.MEDIA_RENDER_ERROR_AUDIO_SINK_WRITE;
        }

        return PlayerErrorCode.MEDIA_RENDER_ERROR_UNKNOWN;
    }

    /**
     * Walks the exception and then each cause in turn and returns the code of the first link that
     * matches any branch. For example, a RuntimeException wrapping an IndexOutOfBoundsException
     * yields the index-out-of-bounds code. NumberFormatException is tested before
     * IllegalArgumentException, its superclass, so it keeps its own code. A null exception or a
     * chain with no match yields the unknown code.
     */
    private int toRuntimeErrorCode(Exception e) {
        for (Throwable ec = e; ec != null; ec = ec.getCause()) {
            if (ec instanceof IllegalStateException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_ILLEGAL_STATE;
            } else if (ec instanceof IllegalSeekPositionException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_ILLEGAL_SEEK_POSITION;
            } else if (ec instanceof EGLSurfaceTexture.GlException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_GL;
            } else if (ec instanceof DefaultAudioSink.InvalidAudioTrackTimestampException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_INVALID_AUDIO_TRACK_TIMESTAMP;
            } else if (ec instanceof NoSuchAlgorithmException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_NO_SUCH_ALGOTITHM;
            } else if (ec instanceof NoSuchPaddingException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_NO_SUCH_PADDING;
            } else if (ec instanceof InvalidKeyException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_INVALID_KEY;
            } else if (ec instanceof InvalidAlgorithmParameterException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_INVALID_ALGORITHM;
            } else if (ec instanceof IndexOutOfBoundsException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_INDEX_OUT_OF_BOUNDS;
            } else if (ec instanceof UnsupportedOperationException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_UNSUPPORTED_OPERATION;
            } else if (ec instanceof NumberFormatException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_NUMBER_FORMAT;
            } else if (ec instanceof IllegalArgumentException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_ILLEGAL_ARGUMENT;
            } else if (ec instanceof XmlPullParserException) {
                return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_XML_PULL_PARSER;
            }
        }

        return PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR_UNKNOWN;
    }

    public ExoPlayerImpl(Context context, PlayerParams params) {
        super(context);

        // The application context is kept because it outlives any activity, and the cache manager
        // and data source factories receive it later.
        this.context = context.getApplicationContext();
        this.eventListener = new PlayerEventListener();
        this.timelineListeners = new CopyOnWriteArraySet<>();
        handler = new Handler();
        // Adaptive selection draws on the shared static meter, so selections follow bandwidth
        // measured across all instances.
        TrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
        // loadControl stays null on the default path, which turns the preload-mode,
        // bitrate-estimate and continue-buffering methods into no-ops.
        if (params != null && params.isUseCustomLoadControl()) {
            loadControl = new CustomLoadControl();
            this.player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, this.loadControl);
        } else {
            this.player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl());
        }

        // Title, URL, cache flag and bookmark come from params here; the source itself is only
        // built later by prepareSource or setDataSource.
        applyPlayerParams(params);
        applyPreloadMode(params != null ? params.getPreloadMode() : PRELOAD_MODE_DEFAULT);
        proxyObserver = new ProxyObserver();
        // Action 1 restores the stored position, but it returns at once while currentUri is still
        // null.
        BackgroundExecutors.getInstance().execute(new CachePositionTask(0x1));
    }

    /**
     * Acquires or releases the wake lock only when its held state must change. Reference counting
     * is turned off before release so one release frees every acquire. The flag is recorded even
     * without a wake lock, so keep-screen-on still follows playback.
     */
    private void setStayAwake(boolean awake) {
        if (wakeLock != null) {
            if (awake && !wakeLock.isHeld()) {
                wakeLock.acquire();
                LogEx.i(TAG, "mWakeLock.acquire() in stayAwake");
            } else if (!awake && wakeLock.isHeld()) {
                wakeLock.setReferenceCounted(false);
                wakeLock.release();
                LogEx.i(TAG, "mWakeLock.release() in stayAwake");
            }
        }
        stayAwake = awake;
        updateScreenKeepOn();
    }

    /**
     * A null params object changes nothing. A bookmark of 0 or less keeps whatever bookmark was
     * already pending.
     */
    private void applyPlayerParams(PlayerParams params) {
        if (params == null) {
            return;
        }

        loadTitle(params);

        playUrl = params.getPlayUrl();
        // Local file URIs never use the cache even when caching is requested, since the data is
        // already on disk.
        cacheEnabled = params.isCacheMedia() && !Util.isLocalFileUri(Uri.parse(playUrl));

        int bookmark = params.getBookmarkPoint();
        bookmarkPosition = bookmark > 0 ? bookmark : bookmarkPosition;
    }

    /**
     * Names the class of the exception's direct cause if it has one, else of the exception itself,
     * in Class.toString form, for example "class java.io.EOFException". A null exception gives an
     * empty string. The result is used as the error tag and message in onPlayerError.
     */
    private String describeExceptionClass(Exception e) {
        String className = "";
        if (e != null) {
            Throwable cause = e.getCause();
            if (cause != null && cause.getClass() != null) {
                className = cause.getClass().toString();
            } else {
                if (e.getClass() != null) {
                    className = e.getClass().toString();
                }
            }
        }

        return className;
    }

    /**
     * Without a custom load control the mode is neither applied nor stored, so getPreloadMode
     * keeps returning the earlier value. Modes other than short and medium leave the current
     * buffer durations as they are.
     */
    private void applyPreloadMode(int mode) {
        if (loadControl == null) return;
        preloadMode = mode;
        if (mode == PRELOAD_MODE_SHORT_PERIOD) {
            loadControl.setBufferDurations(3000, 5000);
        } else if (mode == PRELOAD_MODE_MEDIUM_PERIOD) {
            loadControl.setBufferDurations(10000, 20000);
        }
    }

    /**
     * Wraps progressive media with the default extractors; the container listener replaces
     * containerFormatName with the detected container once extraction identifies it.
     */
    private MediaSource createExtractorMediaSource(Uri currentUri, DataSource.Factory factory) {
        ExtractorMediaSource source = new ExtractorMediaSource(currentUri, factory,
                new DefaultExtractorsFactory(), handler, null);
        source.setContainerFormatListener(new ExtractorMediaSource.ContainerFormatListener() {
            @Override
            public void onContainerFormatUpdated(String containerFormat) {
                LogEx.i(TAG, "onContainerFormatUpdated, containerFormat:" + containerFormat);
                containerFormatName = containerFormat;
            }
        });
        return source;
    }

    private MediaSource createMediaSource(Uri uri) {
        return createMediaSourceForType(uri, null);
    }

    /**
     * Picks the source type from a file name: an explicit type is turned into an extension, so
     * "m3u8" becomes ".m3u8" and inferContentType returns TYPE_HLS. Without a type, the URI's last
     * path segment is used, and "index.mpd" gives TYPE_DASH. A URI with no path segment gives an
     * empty name, which falls to TYPE_OTHER. Each call replaces dataSourceFactory and the
     * suspendable meter, so buffering suspension applies to the newest source only.
     */
    private MediaSource createMediaSourceForType(Uri uri, String type) {
        currentUri = uri;
        dataSourceFactory = createBandwidthDataSourceFactory(context, true);
        String fileName = "";
        if (!TextUtils.isEmpty(type)) {
            fileName = "." + type;
        } else {
            fileName = uri.getLastPathSegment();
        }
        if (fileName == null) fileName = "";

        // inferContentType only returns DASH, SS, HLS or OTHER, so the default branch is not
        // reached with the library's values.
        int contentType = Util.inferContentType(fileName);
        DataSource.Factory newDataSourceFactory = null;
        // An m3u8 URI gets the HLS-specific cache factory, and every other URI gets a plain cache
        // data source. Both read through the metered factory on a miss.
        if (cacheEnabled) {
            CacheManagerInternal cacheManager = CacheManagerInternal.getInstance();
            if (cacheManager.isM3u8Uri(uri)) {
                LogEx.i(TAG, "build HlsCacheDataSourceFactory ");
                newDataSourceFactory = new HlsCacheDataSourceFactory(uri, cacheManager.getCache(context), dataSourceFactory, this);
            } else {
                LogEx.i(TAG, "build CacheDataSourceFactory ");
                newDataSourceFactory = new CacheDataSourceFactory(cacheManager.getCache(context), dataSourceFactory);
            }
        } else {
            LogEx.i(TAG, "build normal media source");
        }

        switch (contentType) {
            case C.TYPE_DASH:
                containerFormatName = "dash";
                // The manifest factory is built without a bandwidth meter; suspend calls reach
                // the meter of the chunk factory.
                return new DashMediaSource(uri,
                        createBandwidthDataSourceFactory(context, false), new DefaultDashChunkSource.Factory(dataSourceFactory),
                        handler, null);
            case C.TYPE_SS:
                containerFormatName = "ss";
                // Only HLS and progressive sources use the cache factory built above, so DASH and
                // SmoothStreaming always read through dataSourceFactory.
                return new SsMediaSource(uri, createBandwidthDataSourceFactory(context, false),
                        new DefaultSsChunkSource.Factory(dataSourceFactory), handler, null);
            case C.TYPE_HLS:
                containerFormatName = "hls";
                if (cacheEnabled) {
                    return new HlsMediaSource(uri, newDataSourceFactory, handler, null);
                } else {
                    return new HlsMediaSource(uri, dataSourceFactory, handler, null);
                }
            case C.TYPE_OTHER:
                if (cacheEnabled) {
                    return createExtractorMediaSource(uri, newDataSourceFactory);
                } else {
                    return createExtractorMediaSource(uri, dataSourceFactory);
                }
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Does the same job as createMediaSourceForType, but every HTTP request from both the manifest
     * and media factories carries the given headers. A null headers map falls back to the plain
     * path. Here the full URI path serves as the file name, and inferContentType only looks at its
     * ending.
     */
    private MediaSource createMediaSourceWithHeaders(Uri uri, String type,
                                                     Map<String, String> headers) {
        currentUri = uri;
        if (headers == null) {
            return createMediaSourceForType(uri, type);
        }

        dataSourceFactory = createBandwidthDataSourceFactoryWithHeaders(context, true, headers);
        String fileName = "";
        if (!TextUtils.isEmpty(type)) {
            fileName = "." + type;
        } else {
            fileName = uri.getPath();
        }
        if (fileName == null) fileName = "";
        int contentType = Util.inferContentType(fileName);
        DataSource.Factory newDataSourceFactory = null;
        if (cacheEnabled) {
            CacheManagerInternal cacheManager = CacheManagerInternal.getInstance();
            if (cacheManager.isM3u8Uri(uri)) {
                LogEx.i(TAG, "build HlsCacheDataSourceFactory ");
                newDataSourceFactory = new HlsCacheDataSourceFactory(uri, cacheManager.getCache(context), dataSourceFactory, this);
            } else {
                LogEx.i(TAG, "build CacheDataSourceFactory ");
                newDataSourceFactory = new CacheDataSourceFactory(cacheManager.getCache(context), dataSourceFactory);
            }
        }

        switch (contentType) {
            case C.TYPE_DASH:
                containerFormatName = "dash";
                return new DashMediaSource(uri, createBandwidthDataSourceFactoryWithHeaders(context, false, headers),
                                new DefaultDashChunkSource.Factory(dataSourceFactory),
                                handler, null);
            case C.TYPE_SS:
                containerFormatName = "ss";
                return new SsMediaSource(uri, createBandwidthDataSourceFactoryWithHeaders(context, false, headers),
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                                handler, null);
            case C.TYPE_HLS:
                containerFormatName = "hls";
                if (cacheEnabled) {
                    return new HlsMediaSource(uri, newDataSourceFactory, handler, null);
                } else {
                    return new HlsMediaSource(uri, dataSourceFactory, handler, null);
                }
            case C.TYPE_OTHER:
                if (cacheEnabled) {
                    return createExtractorMediaSource(uri, newDataSourceFactory);
                } else {
                    return createExtractorMediaSource(uri, dataSourceFactory);
                }
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * The default factory handles file, asset, content and raw-resource URIs itself and hands
     * HTTP(S) to the supplied HTTP factory. The same listener is passed to both, so either kind of
     * transfer can feed a meter.
     */
    private DataSource.Factory createDataSourceFactory(Context context, TransferListener bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                createHttpDataSourceFactory(bandwidthMeter));
    }

    private DataSource.Factory createDataSourceFactoryWithHeaders(Context context, TransferListener bandwidthMeter, Map<String, String> headers) {
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                createHttpDataSourceFactoryWithHeaders(bandwidthMeter, headers));
    }

    /**
     * Each bandwidth sample's estimate is passed to the custom load control when one exists, so
     * its buffering decisions can take the measured bitrate into account.
     */
    private SuspendableBandwidthMeter createBandwidthMeter() {
        return new SuspendableBandwidthMeter(handler, new BandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
                if (loadControl != null) {
                    loadControl.updateBitrateEstimate(bitrateEstimate);
                }
            }
        });
    }

    /**
     * Replaces suspendBandwidthMeter when it makes a meter, so the meter that setSuspendBuffering
     * reaches is always the one from the latest factory that has one.
     */
    private DataSource.Factory createBandwidthDataSourceFactory(Context context, boolean createBandwidthMeter) {
        if (createBandwidthMeter) suspendBandwidthMeter = createBandwidthMeter();
        return createDataSourceFactory(context, createBandwidthMeter ? suspendBandwidthMeter : null);
    }

    private DataSource.Factory createBandwidthDataSourceFactoryWithHeaders(Context context,
                                                                           boolean createBandwidthMeter, Map<String, String> headers) {
        if (createBandwidthMeter) suspendBandwidthMeter = createBandwidthMeter();
        return createDataSourceFactoryWithHeaders(context, createBandwidthMeter ? suspendBandwidthMeter : null, headers);
    }

    /**
     * The screen is kept on only when the caller asked for it and playback currently holds
     * stayAwake; without a SurfaceHolder there is nothing to set.
     */
    private void updateScreenKeepOn() {
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(screenOnWhilePlaying && stayAwake);
        }
    }

    /**
     * The user agent comes from the SDK config, and the proxy observer lets each connection ask
     * proxyConfig for the current proxy. proxyDisabled is captured when the factory is built, so
     * later changes apply to the next source only.
     */
    private HttpDataSource.Factory createHttpDataSourceFactory(TransferListener bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(
                PlaySDKConfig.getInstance().getUserAgent(), bandwidthMeter, proxyObserver, proxyDisabled);
    }

    private HttpDataSource.Factory createHttpDataSourceFactoryWithHeaders(TransferListener bandwidthMeter, Map<String, String> headers) {
        DefaultHttpDataSourceFactory factory
                = new DefaultHttpDataSourceFactory(
                PlaySDKConfig.getInstance().getUserAgent(), bandwidthMeter, proxyObserver, proxyDisabled);
        // Each header becomes a default request property, so every request made by this factory
        // sends it.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            factory.setDefaultRequestProperty(entry.getKey(), entry.getValue());
        }
        return factory;
    }

    public void setVideoSurface(Surface surface, boolean audioOnly) {
        player.setVideoSurface(surface, audioOnly);
    }

    /**
     * Order matters here. proxyDisabled and cacheEnabled must be set before createMediaSource,
     * which captures them into the factories. The position restore is queued after currentUri has
     * been set. prepareAsync runs last, so a pending bookmark seek lands on the new source.
     */
    @Override
    public void prepareSource(PlayerParams playerParams) {
        playWhenReadyRequested = true;
        // Re-applies a start request made earlier through setPlayWhenReady, so playback begins as
        // soon as the new source is ready.
        if (playWhenReady) {
            player.setPlayWhenReady(true);
        }

        loadTitle(playerParams);
        playUrl = playerParams.getPlayUrl();

        Uri uri = Uri.parse(playUrl);
        cacheEnabled = playerParams.isCacheMedia() && !Util.isLocalFileUri(uri);
        proxyDisabled = playerParams.isDisableProxy();

        applyPlayerParams(playerParams);
        mediaSource = createMediaSource(uri);
        if (cacheEnabled) {
            BackgroundExecutors.getInstance().execute(new CachePositionTask(0x1));
        }
        prepareAsync();
    }

    public void addTimelineChangeListener(TimelineChangeListener listener) {
        timelineListeners.add(listener);
    }

    public void removeTimelineChangeListener(TimelineChangeListener listener) {
        timelineListeners.remove(listener);
    }

    @Override
    public void clearAllVideoLimit() {
        // A fresh builder holds library defaults, so this clears every track selector parameter,
        // not only the video limits.
        DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder();
        trackSelector.setParameters(builder.build());
        LogEx.i(TAG, "clearAllVideoLimit = ");
    }

    @Override
    public void clearCachedPosition() {
        // Clearing is skipped without caching because positions are stored only for cached
        // sources.
        if (!cacheEnabled) return;
        BackgroundExecutors.getInstance().execute(new CachePositionTask(0x2));
    }

    @Override
    public String getAudioFormat() {
        // An absent audio format or an empty MIME type both report as "unknown".
        String name = player.getAudioFormat()!= null ? player.getAudioFormat().sampleMimeType : "";
        return TextUtils.isEmpty(name) ? "unknown" : name;
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public long getCachedPosition() {
        // With caching off this returns 0, even if an earlier cached source left a value in
        // cachedPosition.
        return cacheEnabled ? cachedPosition : 0;
    }

    @Override
    public String getContainerFormat() {
        return TextUtils.isEmpty(containerFormatName) ? "unknown" : containerFormatName;
    }

    @Override
    public int getCurrentBufferedPercent() {
        return player.getCurrentBufferedPercent();
    }

    @Override
    public Constants.PlayerState getCurrentPlayState() {
        return playerState;
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    @Override
    public int getPreloadMode() {
        return preloadMode;
    }

    /**
     * The video renderer index is looked up on first use by calling getVideoTrackList. The
     * selected index within the track group is then used to index videoTrackList. When no
     * renderer, selection or in-range entry exists, the result is null.
     */
    @Override
    public VideoTrackInfo getSelectedVideoTrack() {
        if (trackSelector == null) {
            return null;
        }

        if (videoRenderIndex < 0) getVideoTrackList();
        if (videoRenderIndex < 0) {
            return null;
        }

        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
        TrackSelection trackSelection = trackSelections.get(videoRenderIndex);

        if (trackSelection != null) {
            selectedVideoIndex = trackSelection.getSelectedIndexInTrackGroup();
        }

        return videoTrackList != null && selectedVideoIndex >= 0 && videoTrackList.size() > selectedVideoIndex ?
                videoTrackList.get(selectedVideoIndex) : null;
    }

    @Override
    public boolean getSuspendBuffering() {
        return suspendBandwidthMeter != null && suspendBandwidthMeter.isSuspended();
    }

    @Override
    public String getVideoFormat() {
        String name = player.getVideoFormat()!= null ? player.getVideoFormat().sampleMimeType : "";
        return TextUtils.isEmpty(name) ? Constants.VIDEO_FORMAT_UNKNOWN : name;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Finds the video renderer by scanning every renderer that has track groups, and the last
     * video renderer found wins. It then flattens all of that renderer's groups into one list.
     * Each entry stores its (group, track) pair for selectVideoTrack. Two groups of three and two
     * formats give five entries, from (0,0) to (1,1). Width, height and bitrate are set only when
     * the format knows them. The result is null before tracks are mapped or when no video renderer
     * has tracks.
     */
    @Override
    public ArrayList<VideoTrackInfo> getVideoTrackList() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return null;
        }

        int videoRenderIndex = -1;
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            if (mappedTrackInfo.getTrackGroups(i).length == 0) continue;
            int type = player.getRendererType(i);
            if (type == C.TRACK_TYPE_VIDEO) {
                videoRenderIndex = i;
            }
        }

        if (videoRenderIndex < 0) {
            return null;
        }

        // The index and trackGroups are cached so that selectVideoTrack and onTracksChanged can
        // use them without another scan.
        this.videoRenderIndex = videoRenderIndex;
        LogEx.i(TAG, "videoRenderIndex = " + videoRenderIndex);
        trackGroups = mappedTrackInfo.getTrackGroups(videoRenderIndex);
        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
        TrackSelection trackSelection = trackSelections.get(this.videoRenderIndex);
        if (trackSelection != null) {
            selectedVideoIndex = trackSelection.getSelectedIndexInTrackGroup();
            LogEx.i(TAG, "getVideoTrackList, selectedIndex = " + selectedVideoIndex);
        }

        ArrayList<VideoTrackInfo> trackList = new ArrayList<>();
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);
            for (int j = 0; j < trackGroup.length; j++) {
                Format format = trackGroup.getFormat(j);
                VideoTrackInfo track = new VideoTrackInfo();
                track.setInternalObj(new Pair<Integer, Integer>(i, j));
                if (format.width != Format.NO_VALUE) {
                    track.setWidth(format.width);
                }
                if (format.height != Format.NO_VALUE) {
                    track.setHeight(format.height);
                }
                if (format.bitrate != Format.NO_VALUE) {
                    track.setBitrate(format.bitrate);
                }
                track.setTrackID(format.id);
                trackList.add(track);
            }
        }

        videoTrackList = trackList;
        return trackList;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public boolean isAllowContinueBuffering() {
        // Without a custom load control, buffering is always reported as allowed.
        return loadControl == null || loadControl.isAllowContinueBuffering();
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public boolean isPlaying() {
        // restartPending counts as playing so the rewind after a restart from completion is not
        // reported as paused.
        return restartPending ||
                playerState == Constants.PlayerState.STARTED ||
                playerState == Constants.PlayerState.BUFFERING_START;
    }

    /**
     * Detaches this object's listeners and the surface. playerInitialized is left set, so
     * prepareAsync will not reattach them, and initPlayer has to be called explicitly afterwards.
     */
    public void resetBeforeInit() {
        LogEx.i(TAG, "resetBeforeInit called");
        if (player != null) {
            player.removeTextOutput(eventListener);
            player.removeVideoListener(eventListener);
            player.removeListener(eventListener);
            player.setVideoSurface(null);
        }
    }

    /**
     * Attaches the shared listener as video, player and text output. prepareAsync calls it on
     * first preparation.
     */
    public void initPlayer() {
        LogEx.i(TAG, "initPlayer called");
        if (player != null) {
            playerInitialized = true;
            player.addVideoListener(eventListener);
            player.addListener(eventListener);
            player.addTextOutput(eventListener);
        }
    }

    /**
     * The limit is given in Mbps and converted to bits per second, so 2.5 gives 2500000. The
     * float-to-int cast truncates fractions and clamps values above Integer.MAX_VALUE. Other track
     * selector parameters are kept because the existing parameters are rebuilt.
     */
    @Override
    public void limitVideoMaxBitrate(float maxBitrate) {
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        if (parameters == null) {
            return;
        }

        parameters = parameters.buildUpon()
                .setMaxVideoBitrate((int)(maxBitrate * 1000000))
                .build();
        trackSelector.setParameters(parameters);
        LogEx.i(TAG, "limitVideoMaxBitrate = " + maxBitrate);
    }

    @Override
    public void limitVideoMaxSize(int maxWidth, int maxHeight) {
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        if (parameters == null) {
            return;
        }

        // Only the maximum video size changes; a size limit already in place for bitrate stays.
        parameters = parameters.buildUpon()
                .setMaxVideoSize(maxWidth, maxHeight)
                .build();
        trackSelector.setParameters(parameters);
        LogEx.i(TAG, "limitVideoMaxSize = " + maxWidth + "*" + maxHeight);
    }

    @Override
    public void pause() {
        // The position is saved before pausing so that a cached source can later resume from it.
        if (cacheEnabled) {
            BackgroundExecutors.getInstance().execute(new CachePositionTask(0));
        }

        player.setPlayWhenReady(false);
        // Before prepareSource has been used, the stored request is cleared too, so the next
        // prepareSource does not restart playback.
        if (!playWhenReadyRequested) {
            setPlayWhenReady(false);
        }

        // A completed player keeps PLAYBACK_COMPLETED, so start() can still tell that it has to
        // rewind.
        if (playerState != Constants.PlayerState.PLAYBACK_COMPLETED) {
            playerState = Constants.PlayerState.PAUSED;
            notifyStateChanged(playerState);
            notifyCmd(Constants.PlayCMD.PAUSE);
        }

        setStayAwake(false);
    }

    /**
     * preparationState is set to 1 before the bookmark seek, so seekTo passes the position to the
     * player instead of storing it as a bookmark again. The READY callback then sees state 1 and
     * reports prepared. bufferedPercent is reset so buffering progress is reported again from 0.
     */
    @Override
    public void prepareAsync() {
        if (!playerInitialized) {
            initPlayer();
        }
        bufferedPercent = 0;
        player.prepare(mediaSource);
        preparationState = 1;

        if (bookmarkPosition > 0) {
            seekTo(bookmarkPosition);
            bookmarkPosition = 0;
        }

        notifyCmd(Constants.PlayCMD.OPEN);
    }

    /**
     * The position save is queued before the player is released, and CachePositionTask lets action
     * 0 run even once the state is END. The suspendable meter is unsuspended so it does not stay
     * suspended after release.
     */
    @Override
    public void release() {
        if (cacheEnabled) {
            BackgroundExecutors.getInstance().execute(new CachePositionTask(0));
        }

        preparationState = 0;
        player.destroySurface();
        player.release();
        setStayAwake(false);

        playerState = Constants.PlayerState.END;
        notifyStateChanged(playerState);
        notifyReleased();
        resetListeners();

        if (suspendBandwidthMeter != null) {
            suspendBandwidthMeter.setSuspended(false);
        }
        LogEx.i(TAG, "release called");
    }

    /**
     * preparationState goes back to 0, so seeks made after a reset are stored as bookmarks until
     * the next prepare.
     */
    @Override
    public void reset() {
        preparationState = 0;
        setStayAwake(false);
        player.setPlayWhenReady(false);
        player.seekToDefaultPosition();
        player.stop();
        playerState = Constants.PlayerState.IDLE;
        notifyStateChanged(playerState);
        LogEx.i(TAG, "reset called");
    }

    /**
     * Pending seeks of this player. It is incremented for each seek and decremented when the
     * player becomes ready or when a newer seek replaces the last one.
     */
    final AtomicInteger pendingSeekCount = new AtomicInteger(0);

    /**
     * Before preparation, a positive position is stored as the bookmark and reported complete at
     * once; position 0 still goes to the player. A seek that replaces a pending one reports that
     * one complete first, so every seek gets one completion. For two quick seeks: the first takes
     * the count from 0 to 1, the second from 1 to 0, notifies, and takes it back to 1, and READY
     * takes it to 0 and notifies.
     */
    @Override
    public void seekTo(long positionMs) {

        LogEx.i(TAG, "seekTo, position: " + positionMs + ", preparationState: " + preparationState);
        if (positionMs > 0 && preparationState <= 0) {
            bookmarkPosition = positionMs;
            notifySeekComplete();
            return;
        }

        if (pendingSeekCount.get() > 0) {
            pendingSeekCount.getAndDecrement();
            notifySeekComplete();
        }
        player.seekTo(positionMs);
        pendingSeekCount.getAndIncrement();

        notifyCmd(Constants.PlayCMD.SEEK);
    }

    /**
     * Removes the manual overrides so adaptive selection resumes; size and bitrate limits stay in
     * effect.
     */
    @Override
    public void selectAutoVideoTrack() {
        if (trackSelector != null) {
            trackSelector.clearSelectionOverrides();
        }
    }

    /**
     * Expects the (group, track) pair stored by getVideoTrackList, and ignores tracks without one.
     * It reuses videoRenderIndex and trackGroups from that call, so the list must come from the
     * current source. The renderer is re-enabled in case it was turned off before the override is
     * applied.
     */
    @Override
    public void selectVideoTrack(VideoTrackInfo track) {
        if (track.getInternalObj() instanceof Pair) {
            Pair indices = (Pair) track.getInternalObj();
            int groupIndex = (Integer)indices.first;
            int trackIndex = (Integer)indices.second;
            LogEx.i(TAG, "call selectVideoTrack, groupIndex = " + groupIndex + ", trackIndex = " + trackIndex);
            DefaultTrackSelector.SelectionOverride selectionOverride =
                    new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
            trackSelector.setRendererDisabled(videoRenderIndex, false);
            trackSelector.setSelectionOverride(videoRenderIndex, trackGroups, selectionOverride);
        }
    }

    @Override
    public void setAllowContinueBuffering(boolean isAllow) {
        if (loadControl != null) {
            loadControl.setAllowContinueBuffering(isAllow);
        }
    }

    /**
     * Only builds the source and records title and URL; prepareAsync must be called to load it.
     */
    @Override
    public void setDataSource(Context context, Uri uri) {
        mediaSource = createMediaSource(uri);
        title = uri.getPath();
        playUrl = uri.toString();
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        mediaSource = createMediaSourceWithHeaders(uri, null, headers);
        title = uri.getPath();
        playUrl = uri.toString();
    }

    @Override
    public void setDataSource(FileDescriptor fd) {

    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) {

    }

    @Override
    public void setDataSource(String url) {
        Uri uri = Uri.parse(url);
        mediaSource = createMediaSource(uri);
        title = uri.getPath();
        playUrl = uri.toString();
    }

    /**
     * The holder is kept so updateScreenKeepOn can set keep-screen-on; a null holder also clears
     * the video surface.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        surfaceHolder = sh;
        setSurface(sh != null ? sh.getSurface() : null);
    }

    @Override
    public void setLooping(boolean looping) {
        // Turning looping on calls the player only when it was off; turning it off always sets
        // REPEAT_MODE_OFF.
        if (looping) {
            if (!this.looping) {
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
                this.looping = true;
            }
        } else {
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            this.looping = false;
        }
    }

    /**
     * The value is also stored so that prepareSource can re-apply it to a new source.
     */
    @Override
    public void setPlayWhenReady(boolean isPlay) {
        playWhenReady = isPlay;
        player.setPlayWhenReady(isPlay);
    }

    @Override
    public void setPreloadMode(int mode) {
        applyPreloadMode(mode);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        updateScreenKeepOn();
    }

    @Override
    public void setSilence(boolean enable) {
        player.setVolume(enable ? 0.f : 1.f);
    }

    @Override
    public void setSpeed(float speed) {
        // Zero and negative speeds are ignored. The one-argument PlaybackParameters leaves pitch
        // at its default.
        if (speed > 0.0f) {
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    @Override
    public void setSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    @Override
    public void setSuspendBuffering(boolean suspend) {
        if (suspendBandwidthMeter != null) {
            suspendBandwidthMeter.setSuspended(suspend);
        }
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        player.setVideoSurfaceView(surfaceView);
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        player.setVideoTextureView(textureView);
    }

    @Override
    public void setVolume(float vol) {
        player.setVolume(vol);
    }

    /**
     * Replaces any existing wake lock with one of the requested mode, adding ON_AFTER_RELEASE, and
     * makes it non-reference-counted. If the old lock was held, the new one is acquired too, so
     * the device stays awake across the change.
     */
    @Override
    public void setWakeMode(Context context, int mode) {
        Context appContext = context.getApplicationContext();
        boolean wasHeld = false;

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wasHeld = true;
                wakeLock.release();
                LogEx.i(TAG, "mWakeLock.release() in setWakeMode");
            }
            wakeLock = null;
        }

        PowerManager pm = (PowerManager)appContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, ExoPlayerImpl.class.getName());
        wakeLock.setReferenceCounted(false);
        if (wasHeld) {
            LogEx.i(TAG, "mWakeLock.acquire() in setWakeMode");
            wakeLock.acquire();
        }
    }

    @Override
    public void start() {
        // After completion, the player rewinds to the default position and the state stays
        // PLAYBACK_COMPLETED until READY. restartPending covers isPlaying in the meantime.
        if (playerState == Constants.PlayerState.PLAYBACK_COMPLETED) {
            player.seekToDefaultPosition();
            restartPending = true;
        } else {
            playerState = Constants.PlayerState.STARTED;
        }

        player.setPlayWhenReady(true);
        notifyCmd(Constants.PlayCMD.START);
    }

    @Override
    public void stop() {
        if (cacheEnabled) {
            BackgroundExecutors.getInstance().execute(new CachePositionTask(0));
        }

        // resetTrafficStat is part of BasePlayerImpl; it runs after the stop and state
        // notifications.
        player.stop();
        playerState = Constants.PlayerState.STOPPED;
        notifyStateChanged(playerState);
        notifyCmd(Constants.PlayCMD.STOP);
        setStayAwake(false);
        resetTrafficStat();
    }

    /**
     * Passed to each HTTP data source factory so connections read the proxy and proxy credentials
     * from the current proxyConfig whenever they ask.
     */
    public class ProxyObserver implements DefaultHttpDataSource.ProxyChangeObserver
    {
        /**
         * get Proxy
         */
        @Override
        public Proxy getProxy() {
            return proxyConfig.getProxy();
        }

        /**
         * get Proxy Auth Info
         */
        @Override
        public String getProxyAuthInfo(URL url)
        {
            return proxyConfig.getProxyAuthInfo(url);
        }
    }

    /**
     * One listener object serves the player, video and text callbacks and translates them into the
     * SDK's notifications.
     */
    final class PlayerEventListener implements ExoPlayer.EventListener,
                                               SimpleExoPlayer.VideoListener, TextRenderer.Output {

        // SimpleExoPlayer.VideoListener implementation
        @Override
        public final void onRenderedFirstFrame() {
            LogEx.i(TAG, "onRenderedFirstFrame");
            // Forwarded as the SDK's first-frame info with an extra of 0.
            notifyInfoListener(MEDIA_INFO_FIRST_FRAME, 0);
        }

        // ExoPlayer.EventListener implementation
        @Override
        public final void onLoadingChanged(boolean loading) {
            LogEx.i(TAG, "onLoadingChanged, isLoading = " + loading);
            // Buffered percent is bufferedPosition * 100 / duration, capped at 100 and 0 when
            // either value is not positive. A 200000 ms duration with 50000 ms buffered gives 25.
            // Only increases are reported, so the percentage seen by listeners never goes down
            // during one preparation.
            long duration = getDuration();
            long bufferedPosition = getBufferedPosition();
            int percent = (duration > 0) && (bufferedPosition > 0) ? (int)(100 * bufferedPosition / duration) : 0;
            if (percent > 100) {
                percent = 100;
            }
            if (percent > bufferedPercent) {
                bufferedPercent = percent;
                notifyBufferingUpdateListener(percent);
                LogEx.i(TAG, "call notifyOnBufferingUpdate , percent = " + percent);
            }
        }

        @Override
        public final void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
            LogEx.i(TAG, "onPlayerStateChanged, playWhenReady = " + playWhenReady +",playbackState = " + playbackState);
            // State handling is posted to the handler's thread, so playerState and the counters
            // are updated in order there. The final notifyStateChanged reports whatever state the
            // switch left.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean suppressPlayerStateNotification = false;
                    switch (playbackState) {
                        // Marks buffering so that the next READY reports buffering end before
                        // prepared and seek completion.
                        case Player.STATE_BUFFERING:
                            playerState = Constants.PlayerState.BUFFERING_START;
                            buffering = true;
                            startBufferingReport();
                            notifyInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                            break;
                        case Player.STATE_ENDED:
                            // A repeated ENDED report while already completed sends no second
                            // completion or state notification. The first one clears playWhenReady
                            // so the player does not restart on its own.
                            if (playerState != Constants.PlayerState.PLAYBACK_COMPLETED) {
                                notifyCompletion();
                                player.setPlayWhenReady(false);
                            } else {
                                suppressPlayerStateNotification = true;
                            }
                            playerState = Constants.PlayerState.PLAYBACK_COMPLETED;
                            setStayAwake(false);
                            break;
                        case Player.STATE_IDLE:
                            playerState = Constants.PlayerState.IDLE;
                            break;
                        // A single READY report can send several notifications in order: buffering
                        // end, prepared (only while preparationState is 1), one seek completion,
                        // and then STARTED or PAUSED after the switch. The playWhenReady tested
                        // here is the callback argument, which shadows the field of the same name.
                        case Player.STATE_READY:
                            if (buffering) {
                                endBufferingReport();
                                notifyInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                                playerState = Constants.PlayerState.BUFFERING_END;
                                notifyStateChanged(playerState);
                                buffering = false;
                                LogEx.i(TAG, "buffering end");
                            }
                            if (preparationState == 1) {
                                playerState = Constants.PlayerState.PREPARED;
                                notifyStateChanged(playerState);
                                LogEx.i(TAG, "notifyOnPrepared, container_format: " + getContainerFormat()
                                        + ", video_format: " + getVideoFormat() + ", audio_format: " + getAudioFormat());
                                notifyPrepared();
                                preparationState = 2;
                                LogEx.i(TAG, "preparing end");
                            }
                            if (pendingSeekCount.get() > 0) {
                                pendingSeekCount.getAndDecrement();
                                notifySeekComplete();
                                LogEx.i(TAG, "seeking end");
                            }
                            if (playWhenReady) {
                                playerState = Constants.PlayerState.STARTED;
                                restartPending = false;
                                setStayAwake(true);
                            } else {
                                playerState = Constants.PlayerState.PAUSED;
                            }
                            break;
                    }

                    if (!suppressPlayerStateNotification) {
                        notifyStateChanged(playerState);
                    }
                }
            });
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            LogEx.i(TAG, "onVideoSizeChanged,width:" + width +",height:" + height);
            // The view listener gets the rotation and pixel ratio; the SDK notifications get width
            // and height only.
            if (playerViewListener != null) {
                playerViewListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
            videoWidth = width;
            videoHeight = height;
            notifyPlayingVideoSizeChanged(width, height);
            notifyVideoSizeChangedListener(width, height);
        }


        @Override
        public final void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // The timeline and manifest are forwarded to each listener; the library's change
            // reason is dropped.
            for (TimelineChangeListener listener : timelineListeners) {
                listener.onTimelineChanged(timeline, manifest);
            }
        }

        @Override
        public final void onPositionDiscontinuity(int reason) {
            LogEx.i(TAG, "onPositionDiscontinuity");
        }

        @Override
        public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public final void onSeekProcessed() {

        }

        /**
         * The renderer index is looked up lazily from the mapped track info. After that, the
         * selection passed in the callback gives the new selected index within the group, which is
         * forwarded through notifyTrackChanged.
         */
        @Override
        public final void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
            if (videoRenderIndex < 0) getVideoTrackList();
            if (videoRenderIndex < 0) {
                LogEx.w(TAG, "onTracksChanged, mVideoRenderIndex is invalid");
                return;
            }

            TrackSelection trackSelection = selections.get(videoRenderIndex);
            if (trackSelection != null) {
                selectedVideoIndex = trackSelection.getSelectedIndexInTrackGroup();
                notifyTrackChanged(selectedVideoIndex);
                LogEx.i(TAG, "onTracksChanged, selectedVideoIndex = " + selectedVideoIndex);
            } else {
                LogEx.w(TAG, "onTracksChanged, trackSelection is null");
            }
        }

        @Override
        public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public final void onRepeatModeChanged(int repeatMode) {

        }

        /**
         * Sets the ERROR state first. Then it maps the error by ExoPlayer type to a category, a
         * code from the matching converter, and a class-name tag. For an HTTP response code error,
         * the response headers are added to params. notifyError receives params before the message
         * key is added, and notifyErrorListener gets the same map with the tag as message. An
         * unknown type keeps the invalid type and code values.
         */
        @Override
        public final void onPlayerError(ExoPlaybackException e) {
            LogEx.i(TAG, "onPlayerError, error = " + e + ", cause: " + e.getCause());
            playerState = Constants.PlayerState.ERROR;
            notifyStateChanged(playerState);
            Map<String, Object> params = new HashMap<String, Object>();
            int errorType = PlayerErrorCode.MEDIA_INVALID_TYPE;
            String tag = "";
            int errorCode = PlayerErrorCode.MEDIA_INVALID_CODE;

            if (e.type == ExoPlaybackException.TYPE_SOURCE) {
                errorType = PlayerErrorCode.MEDIA_SOURCE_ERROR;
                IOException ioe = e.getSourceException();
                errorCode = toIoErrorCode(ioe);
                tag = describeExceptionClass(ioe);
                if (ioe instanceof HttpDataSource.InvalidResponseCodeException) {
                    Map<String, List<String>> headerFields =
                            ((HttpDataSource.InvalidResponseCodeException)ioe).headerFields;
                    if (headerFields != null) {
                        params.put(Constants.PARAMS_HEADER_FIELDS, headerFields);
                    }
                }
            } else if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                errorType = PlayerErrorCode.MEDIA_RENDER_ERROR;
                errorCode = toRendererErrorCode(e.getRendererException());
                tag = describeExceptionClass(e.getRendererException());
            } else if (e.type == ExoPlaybackException.TYPE_UNEXPECTED){
                errorType = PlayerErrorCode.MEDIA_UNEXCEPTED_ERROR;
                errorCode = toRuntimeErrorCode(e.getUnexpectedException());
                tag = describeExceptionClass(e.getUnexpectedException());
            }

            LogEx.i(TAG, "errorCode = " + errorCode);
            notifyError(errorCode, tag, params);

            params.put(Constants.PARAMS_ERROR_MSG, tag);
            notifyErrorListener(errorType,  errorCode, params);

            setStayAwake(false);
        }

        @Override
        public final void onDroppedFrames(int count, long elapsed) {
            // The dropped count is only logged; listeners get the info with an extra of 0.
            LogEx.i(TAG, "onDroppedFrames count=" + count + ", elapsedMs=" + elapsed);
            notifyInfoListener(MEDIA_INFO_DROP_FRAMES, 0);
        }

        @Override
        public final void onCues(List<Cue> cues) {

        }
    }

    /**
     * Runs one cache-position action on a background executor: 0 saves, 1 restores, 2 clears. Any
     * other value does nothing. Each action needs currentUri and content that the cache manager
     * reports as cached.
     */
    final class CachePositionTask implements Runnable {
        private int action;

        public CachePositionTask(int action) {
            this.action = action;
        }

        /**
         * Positions within the last second are treated as finished, set to 0, and not stored; any
         * value stored earlier is left in place. With a 60000 ms duration, 59500 gives 60500 >=
         * 60000, so nothing is saved. An unknown duration is the large negative C.TIME_UNSET,
         * which also zeroes the position.
         */
        private void saveCachedPosition() {
            if (currentUri == null) return;

            CacheManagerInternal cacheManager = CacheManagerInternal.getInstance();

            if (cacheManager.isUrlContentCached(context, currentUri, -1)) {
                long position = player.getCurrentPosition();
                long duration = player.getDuration();

                if (position + 1000 >= duration) {   // with adjustment
                    position = 0L;
                }

                if (position > 0) {
                    LogEx.i(TAG, "store current position to cache, position: " + position +
                            ", duration: " + duration + ", currentUri: " + currentUri.toString());
                    cachedPosition = position;
                    cacheManager.setPlaybackPosition(context, currentUri, position);
                }
            }
        }

        /**
         * Only updates cachedPosition; seeking to it is up to the caller of getCachedPosition.
         */
        private void restoreCachedPosition() {
            if (currentUri == null) return;

            CacheManagerInternal cacheManager = CacheManagerInternal.getInstance();
            if (!cacheManager.isUrlContentCached(context, currentUri, -1)) {
                return;
            }

            cachedPosition = cacheManager.getPlaybackPosition(context, currentUri);

            LogEx.i(TAG, "restored cached position: " + cachedPosition + ", currentUri: " + currentUri.toString());
        }

        /**
         * Writes 0 as the stored position for this URI and resets the field, so getCachedPosition
         * reports 0.
         */
        private void clearStoredPosition() {
            if (currentUri == null) return;

            CacheManagerInternal cacheManager = CacheManagerInternal.getInstance();
            if (!cacheManager.isUrlContentCached(context, currentUri, -1)) {
                return;
            }

            LogEx.i(TAG, "clear cached position: " + cachedPosition);

            cacheManager.setPlaybackPosition(context, currentUri, 0L);
            cachedPosition = 0;
        }

        @Override
        public final void run() {
            // Skipped once the player is released, except the save that release() itself asks
            // for; the released player still reports its last position.
            if (playerState == Constants.PlayerState.END && action != 0) {
                return;
            }

            if (action == 0) {
                saveCachedPosition();
            } else if (action == 1) {
                restoreCachedPosition();
            } else if (action == 2) {
                clearStoredPosition();
            }
        }
    }
}
