package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.Loader;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the ExoPlayer media engine: the player. prepare starts the source loading on a
 * loader thread (held back while the LoadControl says the buffer is full) and goes to BUFFERING;
 * once the source knows its duration and the LoadControl allows, READY. While READY and playing,
 * the position moves with SystemClock.elapsedRealtime() times the speed, checked every 10 ms on
 * the looper that made the player: at the duration it ends (or starts over with REPEAT_MODE_ONE),
 * and it rebuffers when it passes what is loaded. Listeners are called on that looper. It decodes
 * and renders nothing: the "first frame" is reported when READY with a video track and a surface.
 */
public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        /** Vendor addition. */
        void onDroppedFrames(int count, long elapsedMs);
    }

    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO};
    private static final long WORK_INTERVAL_MS = 10;

    private final Handler handler;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<TextRenderer.Output> textOutputs = new CopyOnWriteArraySet<>();
    private final ComponentListener componentListener = new ComponentListener();
    private final Runnable workRunnable = new Runnable() {
        @Override
        public void run() {
            doSomeWork();
        }
    };

    private volatile int playbackState = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private volatile long positionMs;
    private volatile long positionUpdateTimeMs;
    private volatile MediaSource.LoadInfo loadInfo;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private boolean rebuffering;
    private boolean isLoading;
    private boolean released;
    private Loading loading;

    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private TrackSelectionArray trackSelections = new TrackSelectionArray();
    private Format videoFormat;
    private Format audioFormat;

    private Surface surface;
    private boolean ownsSurface;
    private boolean audioOnly;
    private boolean firstFrameRendered;
    private SurfaceHolder surfaceHolder;
    private TextureView textureView;

    protected SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        trackSelector.init(new TrackSelector.InvalidationListener() {
            @Override
            public void onTrackSelectionsInvalidated() {
                if (loadInfo != null && loadInfo.prepared) {
                    selectTracks();
                }
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    /**
     * In this stub the outputs are only kept and never get cues, whereas ExoPlayer's text renderer
     * feeds them.
     */
    public void addTextOutput(TextRenderer.Output output) {
        textOutputs.add(output);
    }

    public void removeTextOutput(TextRenderer.Output output) {
        textOutputs.remove(output);
    }

    public void prepare(MediaSource mediaSource) {
        cancelLoading();
        loadInfo = null;
        positionMs = 0;
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
        trackGroups = TrackGroupArray.EMPTY;
        trackSelections = new TrackSelectionArray();
        videoFormat = null;
        audioFormat = null;
        firstFrameRendered = false;
        rebuffering = false;
        setState(STATE_BUFFERING);
        setLoading(true);
        loading = new Loading(mediaSource);
        Thread thread = new Thread(loading, "ExoPlayer:Loader");
        thread.setDaemon(true);
        loading.thread = thread;
        thread.start();
    }

    public void stop() {
        cancelLoading();
        handler.removeCallbacks(workRunnable);
        loadControl.onStopped();
        setLoading(false);
        setState(STATE_IDLE);
    }

    public void release() {
        cancelLoading();
        handler.removeCallbacks(workRunnable);
        loadControl.onReleased();
        // This stub drops the surface callbacks but keeps the surface, even one it made for a
        // TextureView; ExoPlayer's release also releases an owned surface and clears it.
        removeSurfaceCallbacks();
        released = true;
        listeners.clear();
        videoListeners.clear();
        textOutputs.clear();
    }

    public void seekTo(long positionMs) {
        long duration = getDuration();
        this.positionMs = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            setState(STATE_BUFFERING);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
                doSomeWork();
            }
        });
    }

    public void seekToDefaultPosition() {
        seekTo(0);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        updatePosition();
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        doSomeWork();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode != repeatMode) {
            this.repeatMode = repeatMode;
            for (Player.EventListener listener : listeners) {
                listener.onRepeatModeChanged(repeatMode);
            }
        }
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        updatePosition();
        this.playbackParameters = playbackParameters;
        for (Player.EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }

    public void setVolume(float volume) {
        // Only stored in this stub, which plays no audio; ExoPlayer passes the volume on to its
        // audio renderers.
        this.volume = volume;
    }

    public long getDuration() {
        MediaSource.LoadInfo info = loadInfo;
        return info != null && info.prepared ? info.durationMs : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += (long) ((SystemClock.elapsedRealtime() - positionUpdateTimeMs)
                    * playbackParameters.speed);
            MediaSource.LoadInfo info = loadInfo;
            if (info != null && info.prepared && !info.complete) {
                // Playback stops where the loaded media ends.
                position = Math.min(position, Math.max(info.bufferedMs, positionMs));
            }
            long duration = getDuration();
            if (duration != C.TIME_UNSET) {
                position = Math.min(position, duration);
            }
        }
        return position;
    }

    public long getBufferedPosition() {
        MediaSource.LoadInfo info = loadInfo;
        long position = getCurrentPosition();
        if (info == null || !info.prepared) {
            return position;
        }
        return info.complete && info.durationMs != C.TIME_UNSET ? info.durationMs
                : Math.max(info.bufferedMs, position);
    }

    /** Vendor addition: the buffered share of the duration, 0 to 100. */
    public int getCurrentBufferedPercent() {
        long duration = getDuration();
        return duration == C.TIME_UNSET || duration <= 0 ? 0
                : (int) Math.min(100, getBufferedPosition() * 100 / duration);
    }

    public int getRendererType(int index) {
        // In this stub the types are fixed as video at 0 and audio at 1, and any higher index
        // throws. ExoPlayer reports one type for each renderer it built, and its default renderers
        // also include text and metadata ones.
        return RENDERER_TYPES[index];
    }

    public TrackSelectionArray getCurrentTrackSelections() {
        return trackSelections;
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    public Format getAudioFormat() {
        return audioFormat;
    }

    public void setVideoSurface(Surface surface) {
        removeSurfaceCallbacks();
        setVideoSurfaceInternal(surface, false);
    }

    /** Vendor addition: with audioOnly, the video is not shown on the surface. */
    public void setVideoSurface(Surface surface, boolean audioOnly) {
        this.audioOnly = audioOnly;
        setVideoSurface(surface);
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        removeSurfaceCallbacks();
        surfaceHolder = surfaceView == null ? null : surfaceView.getHolder();
        Surface holderSurface = null;
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(componentListener);
            holderSurface = surfaceHolder.getSurface();
        }
        setVideoSurfaceInternal(holderSurface != null && holderSurface.isValid() ? holderSurface : null, false);
    }

    public void setVideoTextureView(TextureView textureView) {
        removeSurfaceCallbacks();
        this.textureView = textureView;
        SurfaceTexture texture = null;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(componentListener);
            texture = textureView.isAvailable() ? textureView.getSurfaceTexture() : null;
        }
        setVideoSurfaceInternal(texture == null ? null : new Surface(texture), true);
    }

    /** Vendor addition: releases the surface the player made for a TextureView. */
    public void destroySurface() {
        setVideoSurfaceInternal(null, false);
    }

    private void removeSurfaceCallbacks() {
        if (textureView != null) {
            if (textureView.getSurfaceTextureListener() == componentListener) {
                textureView.setSurfaceTextureListener(null);
            }
            textureView = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(componentListener);
            surfaceHolder = null;
        }
    }

    private void setVideoSurfaceInternal(Surface surface, boolean ownsSurface) {
        if (this.surface != null && this.surface != surface && this.ownsSurface) {
            this.surface.release();
        }
        if (this.surface != surface) {
            firstFrameRendered = false;
        }
        this.surface = surface;
        this.ownsSurface = ownsSurface;
        maybeRenderFirstFrame();
    }

    private void maybeRenderFirstFrame() {
        if (!firstFrameRendered && surface != null && !audioOnly && videoFormat != null
                && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            firstFrameRendered = true;
            for (VideoListener listener : videoListeners) {
                listener.onRenderedFirstFrame();
            }
        }
    }

    private void updatePosition() {
        positionMs = getCurrentPosition();
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (playbackState != state) {
            updatePosition();
            playbackState = state;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    private void setLoading(boolean loading) {
        if (isLoading != loading) {
            isLoading = loading;
            for (Player.EventListener listener : listeners) {
                listener.onLoadingChanged(loading);
            }
        }
    }

    private void cancelLoading() {
        if (loading != null) {
            loading.canceled = true;
            loading.thread.interrupt();
            loading = null;
        }
    }

    private void selectTracks() {
        trackSelections = trackSelector.selectTracks(RENDERER_TYPES, trackGroups);
        Format oldVideoFormat = videoFormat;
        videoFormat = selectedFormat(0);
        audioFormat = selectedFormat(1);
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, trackSelections);
        }
        if (videoFormat != null && videoFormat.width > 0 && (oldVideoFormat == null
                || oldVideoFormat.width != videoFormat.width || oldVideoFormat.height != videoFormat.height)) {
            for (VideoListener listener : videoListeners) {
                // The pixel ratio is fixed at 1 in this stub, whereas ExoPlayer's video renderer
                // takes it from the video format.
                listener.onVideoSizeChanged(videoFormat.width, videoFormat.height, 0, 1f);
            }
        }
    }

    private Format selectedFormat(int renderer) {
        TrackSelection selection = trackSelections.get(renderer);
        return selection == null ? null
                : selection.getTrackGroup().getFormat(selection.getSelectedIndexInTrackGroup());
    }

    private void onLoadProgress(MediaSource.LoadInfo info) {
        boolean wasPrepared = loadInfo != null && loadInfo.prepared;
        loadInfo = info;
        if (info.prepared && !wasPrepared) {
            loadControl.onPrepared();
            trackGroups = info.trackGroups;
            Timeline timeline = new Timeline(info.durationMs, info.isDynamic);
            for (Player.EventListener listener : listeners) {
                listener.onTimelineChanged(timeline, info.manifest, TIMELINE_CHANGE_REASON_PREPARED);
            }
            selectTracks();
        }
        if (info.complete) {
            setLoading(false);
        }
        doSomeWork();
    }

    private void onError(ExoPlaybackException error) {
        cancelLoading();
        handler.removeCallbacks(workRunnable);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setLoading(false);
        setState(STATE_IDLE);
    }

    /** The playback loop: checks the end, rebuffering and readiness every 10 ms. */
    private void doSomeWork() {
        handler.removeCallbacks(workRunnable);
        MediaSource.LoadInfo info = loadInfo;
        if (released || playbackState == STATE_IDLE || playbackState == STATE_ENDED
                || info == null || !info.prepared) {
            return;
        }
        long position = getCurrentPosition();
        if (playbackState == STATE_READY) {
            if (info.durationMs != C.TIME_UNSET && position >= info.durationMs) {
                if (repeatMode == REPEAT_MODE_ONE) {
                    positionMs = 0;
                    positionUpdateTimeMs = SystemClock.elapsedRealtime();
                    for (Player.EventListener listener : listeners) {
                        listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
                    }
                } else {
                    setState(STATE_ENDED);
                    return;
                }
            } else if (!info.complete && position >= info.bufferedMs) {
                rebuffering = true;
                setState(STATE_BUFFERING);
            }
        }
        if (playbackState == STATE_BUFFERING && (info.complete || loadControl.shouldStartPlayback(
                (info.bufferedMs - position) * 1000, playbackParameters.speed, rebuffering))) {
            rebuffering = false;
            setState(STATE_READY);
            maybeRenderFirstFrame();
        }
        if (playbackState == STATE_BUFFERING || (playbackState == STATE_READY && playWhenReady)) {
            handler.postDelayed(workRunnable, WORK_INTERVAL_MS);
        }
    }

    private static MediaSource.LoadInfo copyOf(MediaSource.LoadInfo info) {
        MediaSource.LoadInfo copy = new MediaSource.LoadInfo();
        copy.prepared = info.prepared;
        copy.complete = info.complete;
        copy.durationMs = info.durationMs;
        copy.bufferedMs = info.bufferedMs;
        copy.isDynamic = info.isDynamic;
        copy.trackGroups = info.trackGroups;
        copy.manifest = info.manifest;
        copy.containerFormat = info.containerFormat;
        return copy;
    }

    /** Runs MediaSource.load on the loader thread and hands its progress to the player's looper. */
    private final class Loading implements Runnable, MediaSource.LoadListener {

        private final MediaSource mediaSource;
        volatile boolean canceled;
        Thread thread;

        Loading(MediaSource mediaSource) {
            this.mediaSource = mediaSource;
        }

        @Override
        public void run() {
            try {
                mediaSource.load(this);
            } catch (IOException e) {
                postError(ExoPlaybackException.createForSource(e));
            } catch (InterruptedException e) {
                // Canceled.
            } catch (RuntimeException e) {
                postError(ExoPlaybackException.createForSource(new Loader.UnexpectedLoaderException(e)));
            }
        }

        private void postError(final ExoPlaybackException error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loading == Loading.this && !canceled) {
                        onError(error);
                    }
                }
            });
        }

        @Override
        public boolean onLoadProgress(MediaSource.LoadInfo info) {
            final MediaSource.LoadInfo snapshot = copyOf(info);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loading == Loading.this && !canceled) {
                        SimpleExoPlayer.this.onLoadProgress(snapshot);
                    }
                }
            });
            // Holds loading back while the load control finds enough buffered ahead.
            while (!canceled && snapshot.prepared && !snapshot.complete
                    && !loadControl.shouldContinueLoading(
                            (snapshot.bufferedMs - getCurrentPosition()) * 1000, playbackParameters.speed)) {
                try {
                    Thread.sleep(WORK_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return !canceled;
        }
    }

    private final class ComponentListener implements SurfaceHolder.Callback,
            TextureView.SurfaceTextureListener {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setVideoSurfaceInternal(holder.getSurface(), false);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setVideoSurfaceInternal(null, false);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            setVideoSurfaceInternal(new Surface(texture), true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            setVideoSurfaceInternal(null, false);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
