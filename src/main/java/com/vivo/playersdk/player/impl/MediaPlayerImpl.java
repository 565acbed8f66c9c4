/*
 * Adapts the platform MediaPlayer to the player base class. Calls from the app change a shared
 * playerState and notify listeners, while opening, stopping and releasing are posted to a private
 * HandlerThread. prepareSource stores the URI and start position and posts MSG_OPEN, which blocks
 * until a surface is ready or release sets END, then resets, sets the data source and prepares
 * asynchronously. MediaPlayer callbacks move playerState through PREPARED, STARTED, buffering,
 * PLAYBACK_COMPLETED or ERROR, and onPrepared starts an AsyncTask that fills audio and video track
 * maps from a separate MediaExtractor. release comes last: it marks END, then the handler thread
 * frees both native objects and quits.
 */
package com.vivo.playersdk.player.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.common.PlayerErrorCode;
import com.vivo.playersdk.model.MediaTrackInfo;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.model.VideoTrackInfo;
import com.vivo.playersdk.player.base.BasePlayerImpl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayerImpl extends BasePlayerImpl implements MediaPlayer.OnBufferingUpdateListener,
                                                               MediaPlayer.OnCompletionListener,
                                                               MediaPlayer.OnErrorListener,
                                                               MediaPlayer.OnInfoListener,
                                                               MediaPlayer.OnPreparedListener,
                                                               MediaPlayer.OnSeekCompleteListener,
                                                               MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "AndroidMediaPlayerImpl";
    /**
     * Runs PlayerHandler, so opening, stopping, releasing and playback polling happen off the
     * caller's thread, in posting order.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Static, so creating MediaPlayer and MediaExtractor is serialized across every instance of
     * this class.
     */
    private static byte[] classLock = new byte[0];
    private MediaPlayer mediaPlayer = null;
    private Uri playUri;
    /**
     * Read only by loadTrackInfo; it gets a source solely through setExtractorDataSource,
     * separately from mediaPlayer.
     */
    private MediaExtractor mediaExtractor;
    /**
     * Position captured when the SurfaceView's surface is destroyed and sought back to when it is
     * created again; zero means nothing to restore.
     */
    private long savedPosition = 0;

    /**
     * Written from the caller's thread, the handler thread and MediaPlayer callbacks; most guards
     * in this class read it instead of asking MediaPlayer.
     */
    private Constants.PlayerState playerState = Constants.PlayerState.IDLE;

    /**
     * Guarded by surfaceLock; MSG_OPEN waits while this is false.
     */
    private boolean surfaceReady = false;
    private static final int MSG_OPEN = 101;
    private static final int MSG_STOP = 102;
    private static final int MSG_RELEASE = 103;
    private static final int MSG_GET_STATE = 104;

    private boolean playWhenReady = false;
    /**
     * Millisecond position applied by onPrepared and then zeroed; set from prepareSource's
     * bookmark, by pause, and by seekTo outside seekable states.
     */
    private int seekWhenPrepared;
    /**
     * Last percent from onBufferingUpdate, 0 to 100, used by getBufferedPosition.
     */
    private int bufferedPercent = 0;
    /**
     * True from onPrepared until stop, reset or release; isPlayable, getMediaTrackMap,
     * selectMediaTrack and loadTrackInfo depend on it.
     */
    private boolean prepared = false;
    /**
     * Set once by releasePlayer; afterwards surfaces are no longer passed to mediaPlayer.
     */
    private boolean released = false;
    private HashMap<Integer, MediaTrackInfo> audioTrackMap = null;
    private HashMap<Integer, MediaTrackInfo> videoTrackMap = null;
    /**
     * Keyed by track type, holding the extractor index last chosen by selectMediaTrack;
     * getSelectedMediaTrack checks it before asking mediaPlayer.
     */
    private HashMap<Integer, Integer> selectedTrackMap = null;
    private Context appContext;
    /**
     * Monitor for surfaceReady: MSG_OPEN waits on it, and the surface setters and release notify
     * it.
     */
    private final Object surfaceLock = new Object();

    /**
     * Registers this object for all seven MediaPlayer callbacks and starts the handler thread, so
     * the player can take calls right after construction.
     */
    public MediaPlayerImpl(Context context) {
        super(context);
        synchronized (classLock) {
            mediaPlayer = new MediaPlayer();
            mediaExtractor = new MediaExtractor();
        }
        // The application context is kept for openVideo's setDataSource, so an Activity passed in
        // is not held by the player.
        this.appContext = context.getApplicationContext();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        initHandler();
    }

    /**
     * Needs PlaybackParams, available from API 23 (M), a positive speed and a loaded source; e.g.
     * 1.5 while PAUSED passes, while 0, or any speed in STOPPED, is refused.
     */
    private boolean canSetSpeed(float speed) {
        if (speed <= 0) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (playerState == Constants.PlayerState.IDLE || playerState == Constants.PlayerState.STOPPED
                || playerState == Constants.PlayerState.END) {
            return false;
        }
        return true;
    }

    /**
     * Creates the thread only once; the Handler is bound to that thread's looper, so every message
     * runs there.
     */
    private void initHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("com.example.playersdk.mediaplayerHandlerThread");
            handlerThread.start();
            handler = new PlayerHandler(handlerThread.getLooper());
        }
    }

    /**
     * Runs on TrackLoadTask's background thread and does nothing unless onPrepared already set
     * prepared. Builds fresh maps keyed by extractor index: a MIME containing "audio" goes to the
     * audio map, "video" to the video map, anything else to neither. Replacing selectedTrackMap
     * also drops earlier selections.
     */
    private void loadTrackInfo() {
        if (prepared) {
            audioTrackMap = new HashMap<>();
            videoTrackMap = new HashMap<>();
            selectedTrackMap = new HashMap<>();
            int count = mediaExtractor.getTrackCount();
            for (int index = 0; index < count; index++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(index);
                MediaTrackInfo track = new MediaTrackInfo(index, trackFormat);
                if (trackFormat.containsKey(MediaFormat.KEY_MIME)
                        && trackFormat.getString(MediaFormat.KEY_MIME).contains("audio")) {
                    audioTrackMap.put(index, track);
                }
                if (trackFormat.containsKey(MediaFormat.KEY_MIME)
                        && trackFormat.getString(MediaFormat.KEY_MIME).contains("video")) {
                    videoTrackMap.put(index, track);
                }
            }
        }
    }

    /**
     * Polls on the handler thread: while the position is still 0 it reposts MSG_GET_STATE every
     * 100 ms; once it moves, and playback was requested, STARTED is reported once. E.g. the first
     * check reads 0, one 100 ms later reads 80 and sets STARTED.
     */
    private void checkPlaybackStarted() {
        if (getCurrentPosition() == 0) {
            handler.sendEmptyMessageDelayed(MSG_GET_STATE, 100);
        } else {
            if (playWhenReady && playerState != Constants.PlayerState.STARTED) {
                playerState = Constants.PlayerState.STARTED;
                notifyStateChanged(playerState);
            }
        }
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            // stop throws after an error or before a source was set; this runs on the handler
            // thread, so the error is logged instead.
            try {
                mediaPlayer.stop();
                playerState = Constants.PlayerState.STOPPED;
                notifyStateChanged(playerState);
            } catch (IllegalStateException ex) {
                LogEx.e(TAG, "call stop Error.", ex);
            }
        }
    }

    /**
     * Runs on the handler thread for MSG_RELEASE; the released flag makes a second call a no-op.
     * quitSafely lets messages already due finish, and later posts to the handler are no longer
     * processed.
     */
    private void releasePlayer() {
        if (released) {
            return;
        }
        released = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            notifyReleased();
            resetTrafficStat();
        }
        if (mediaExtractor != null) {
            mediaExtractor.release();
        }
        clearTrackInfo();
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
    }

    /**
     * Runs on the handler thread after MSG_OPEN's surface wait. A player in any non-IDLE state is
     * reset first because MediaPlayer accepts a data source only when idle. Each of the three
     * failures maps to its own error code and leaves playerState ERROR; on success the state stays
     * PREPARING until onPrepared.
     */
    private void openVideo() {
        LogEx.i(TAG, "--------openVideo start----------");
        if (playerState != Constants.PlayerState.IDLE) {
            mediaPlayer.reset();
            playerState = Constants.PlayerState.IDLE;
        }
        try {
            setDataSource(appContext, playUri);
            prepareAsync();
        } catch (IllegalArgumentException ex) {
            LogEx.w(TAG, "Unable to open content: " + playUri);
            playerState = Constants.PlayerState.ERROR;
            notifyError(PlayerErrorCode.MEDIA_LEGACY_ERROR_OPEN_ILLE_ARG, "", null);
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            LogEx.w(TAG, "Unable to open content: " + playUri);
            playerState = Constants.PlayerState.ERROR;
            notifyError(PlayerErrorCode.MEDIA_LEGACY_ERROR_OPEN_ILLE_STATE, "", null);
            ex.printStackTrace();
        } catch (IOException ex) {
            LogEx.w(TAG, "Unable to open content: " + playUri);
            playerState = Constants.PlayerState.ERROR;
            notifyError(PlayerErrorCode.MEDIA_LEGACY_ERROR_OPEN_IO, "", null);
            ex.printStackTrace();
        }
        LogEx.i(TAG, "--------openVideo end----------");
    }

    /**
     * Validates the URL, stores the parsed URI and the start position, and posts MSG_OPEN; the
     * actual open happens later on the handler thread. A null or unparsable URL reports error -1
     * and posts nothing.
     */
    @Override
    public void prepareSource(PlayerParams params) {
        loadTitle(params);
        playUrl = params.getPlayUrl();
        LogEx.i(TAG, "call open play, url = " + playUrl);
        if (playUrl == null) {
            notifyError(-1, "url is null", null);
            return;
        }
        try {
            playUri = Uri.parse(playUrl);
        } catch (Exception e) {
            notifyError(-1, "url parse failed", null);
            LogEx.i(TAG, "uri parse failed");
            return;
        }
        int bookmarkPoint = params.getBookmarkPoint();
        // A negative bookmark is clamped, e.g. -500 becomes 0, so onPrepared skips the initial
        // seek.
        if (bookmarkPoint < 0) {
            LogEx.i(TAG, "strBreakPoint <0. reset strBreakPoint = 0");
            bookmarkPoint = 0;
        }
        seekWhenPrepared = bookmarkPoint;
        LogEx.i(TAG, "begin open. mSeekWhenPrepared = mSeekWhenPrepared");
        handler.sendEmptyMessage(MSG_OPEN);
    }

    @Override
    public void clearAllVideoLimit() {

    }

    @Override
    public long getBufferedPosition() {
        if (!isPlayable()) {
            return 0;
        }
        return getDuration() * bufferedPercent / 100;
    }

    @Override
    public Constants.PlayerState getCurrentPlayState() {
        return playerState;
    }

    @Override
    public long getCurrentPosition() {
        if (!isPlayable()) {
            return 0;
        }
        int time = 0;
        try {
            time = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException ex) {
            LogEx.e(TAG, "call getCurrentPosition Error.", ex);
        }
        return time;
    }

    @Override
    public long getDuration() {
        if (isPlayable() || playerState == Constants.PlayerState.STOPPED) {
            int duration;
            try {
                duration = mediaPlayer.getDuration();
            } catch (IllegalStateException ex) {
                LogEx.e(TAG, "call getDuration Error.", ex);
                return 0;
            }
            return duration;
        } else {
            return 0;
        }
    }

    @Override
    public String getMediaFormat(int trackType, int trackIndex) {
        MediaFormat format;
        if (trackType == MediaTrackInfo.AUDIO && audioTrackMap != null &&
                audioTrackMap.containsKey(trackIndex)) {
            MediaTrackInfo info = audioTrackMap.get(trackIndex);
            if (info == null || info.getTrackFormat() == null) {
                return null;
            }
            format = info.getTrackFormat();
        } else if (trackType == MediaTrackInfo.VIDEO && videoTrackMap != null &&
                videoTrackMap.containsKey(trackIndex)) {
            MediaTrackInfo info = videoTrackMap.get(trackIndex);
            if (info == null || info.getTrackFormat() == null) {
                return null;
            }
            format = info.getTrackFormat();
        } else {
            return null;
        }
        return format.getString(MediaFormat.KEY_MIME);
    }

    @Override
    public int getMediaTrackCount(int trackType) {
        if (trackType == MediaTrackInfo.AUDIO && audioTrackMap != null) {
            return audioTrackMap.size();
        } else if (trackType == MediaTrackInfo.VIDEO && videoTrackMap != null) {
            return videoTrackMap.size();
        }
        return 0;
    }

    @Override
    public HashMap<Integer, MediaTrackInfo> getMediaTrackMap(int trackType) {
        if (prepared) {
            if (trackType == MediaTrackInfo.AUDIO) {
                return audioTrackMap;
            } else if (trackType == MediaTrackInfo.VIDEO) {
                return videoTrackMap;
            }
        }
        return null;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getSelectedMediaTrack(int trackType) {
        if (selectedTrackMap != null && selectedTrackMap.containsKey(trackType)) {
            return selectedTrackMap.get(trackType);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mediaPlayer.getSelectedTrack(trackType);
        }
        return Constants.MEDIA_TRACK_INVALID;
    }

    @Override
    public VideoTrackInfo getSelectedVideoTrack() {
        return null;
    }

    @Override
    public String getVideoFormat() {
        return Constants.VIDEO_FORMAT_UNKNOWN;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public ArrayList<VideoTrackInfo> getVideoTrackList() {
        return new ArrayList<VideoTrackInfo>();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    @Override
    public boolean isPlaying() {
        // If MediaPlayer throws IllegalStateException, playback is reported as stopped instead of
        // propagating.
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException ex) {
            LogEx.e(TAG, "call isPlaying Error.", ex);
            return false;
        }
    }

    /**
     * States in which seekTo sends the seek to MediaPlayer at once; in every other state,
     * PREPARING included, it stores the position for onPrepared.
     */
    protected boolean isInSeekableState() {
        if (mediaPlayer == null) {
            return false;
        }
        if (playerState != Constants.PlayerState.PREPARED && playerState != Constants.PlayerState.STARTED
                && playerState != Constants.PlayerState.PAUSED && playerState != Constants.PlayerState.PLAYBACK_COMPLETED
                && playerState != Constants.PlayerState.BUFFERING_START && playerState != Constants.PlayerState.BUFFERING_END) {
            return false;
        }
        return true;
    }

    /**
     * Needs both the prepared flag and a state other than IDLE, ERROR or END; after stop, prepared
     * is false, so STOPPED fails as well.
     */
    protected boolean isPlayable() {
        if (mediaPlayer == null || !prepared
                || playerState == Constants.PlayerState.IDLE
                || playerState == Constants.PlayerState.ERROR
                || playerState == Constants.PlayerState.END) {
            return false;
        }
        return true;
    }

    /**
     * Nulls all three maps so the getters report no tracks; releasePlayer calls it.
     */
    public void clearTrackInfo() {
        videoTrackMap = null;
        audioTrackMap = null;
        selectedTrackMap = null;
    }

    @Override
    public void limitVideoMaxBitrate(float maxBitRate) {
    }

    @Override
    public void limitVideoMaxSize(int maxWidth, int maxHeight) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogEx.i(TAG, "onBufferingUpdate called");
        LogEx.i(TAG, "percent:" + percent);
        this.bufferedPercent = percent;
        notifyBufferingUpdate(this.bufferedPercent);
        notifyBufferingUpdateListener(bufferedPercent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogEx.i(TAG, "onCompletion called");
        // After onError returns false, MediaPlayer also calls onCompletion; this guard drops that
        // call so no completion follows an error.
        if (playerState == Constants.PlayerState.ERROR) {
            return;
        }
        notifyCompletion();
        playerState = Constants.PlayerState.PLAYBACK_COMPLETED;
        notifyStateChanged(Constants.PlayerState.PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogEx.e(TAG, "onError called");
        LogEx.e(TAG, "ErrorCode\uff1a " + what + ";  extra: " + extra);

        playerState = Constants.PlayerState.ERROR;
        notifyStateChanged(playerState);

        int errorCode;
        // Maps the MediaPlayer extra or what code to this player's error codes; extra is checked
        // before what, so an extra match wins even when the server died.
        if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_TIMED_OUT;
        } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_UNSUPPORTED;
        } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_MALFORMED;
        } else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_IO;
        } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_SERVER_DIED;
        } else {
            errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_UNKNOWN;
        }

        LogEx.e(TAG, "internal onError called, errorCode = " + errorCode);
        notifyError(errorCode, "", null);

        return notifyErrorListener(what, extra, null);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int whatInfo, int extra) {
        LogEx.i(TAG, "onInfo called");
        LogEx.i(TAG, "whatInfo ----" + whatInfo + ", extra--------" + extra);
        switch (whatInfo) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                LogEx.i(TAG, "MEDIA_INFO_BUFFERING_END");
                // BUFFERING_END is announced here, then playerState is set to STARTED and
                // announced again after the switch, so listeners see BUFFERING_END followed by
                // STARTED.
                playerState = Constants.PlayerState.BUFFERING_END;
                endBufferingReport();
                notifyStateChanged(playerState);
                LogEx.i(TAG, "mSeekWhenPrepared: " + seekWhenPrepared);
                playerState = Constants.PlayerState.STARTED;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogEx.i(TAG, "MEDIA_INFO_BUFFERING_START");
                // Only the state is set here; the BUFFERING_START announcement comes from the
                // shared call after the switch.
                playerState = Constants.PlayerState.BUFFERING_START;
                startBufferingReport();
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                LogEx.w(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                return notifyInfoListener(whatInfo, extra);
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                LogEx.e(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                return notifyInfoListener(whatInfo, extra);
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                LogEx.w(TAG, "MEDIA_INFO_NOT_SEEKABLE");
                return notifyInfoListener(whatInfo, extra);
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                LogEx.i(TAG, "MEDIA_INFO_METADATA_UPDATE");
                return notifyInfoListener(whatInfo, extra);
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                LogEx.i(TAG, "MEDIA_INFO_UNKNOWN");
                return notifyInfoListener(whatInfo, extra);
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // The first rendered frame marks playback as started, alongside
                // checkPlaybackStarted's polling.
                playerState = Constants.PlayerState.STARTED;
                break;
            default:
                return notifyInfoListener(whatInfo, extra);
        }
        notifyStateChanged(playerState);
        return notifyInfoListener(whatInfo, extra);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogEx.i(TAG, "onPrepared called");
        prepared = true;
        new TrackLoadTask().execute();
        // IDLE here can come from reset called while preparing; ERROR means a failure was already
        // reported.
        if (Constants.PlayerState.ERROR == playerState
                || Constants.PlayerState.IDLE == playerState) {
            return;
        }
        // A STARTED state, e.g. set by a render-start info, is not downgraded to PREPARED.
        if (Constants.PlayerState.STARTED != playerState) {
            playerState = Constants.PlayerState.PREPARED;
            notifyStateChanged(playerState);
        }

        // E.g. a bookmark of 30000 is sought here and zeroed, so it is applied only once.
        if (seekWhenPrepared > 0) {
            mp.seekTo(seekWhenPrepared);
            seekWhenPrepared = 0;
        }
        if (playWhenReady) {
            mp.start();
            handler.sendEmptyMessage(MSG_GET_STATE);
        }
        notifyPrepared();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogEx.i(TAG, "onSeekComplete called");
        notifySeekComplete();
        if (playerState == Constants.PlayerState.PLAYBACK_COMPLETED) {
            Constants.PlayerState targetState =
                    isPlaying() ? Constants.PlayerState.STARTED : Constants.PlayerState.PAUSED;
            if (targetState != playerState) {
                playerState = targetState;
                notifyStateChanged(playerState);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogEx.i(TAG, "onVideoSizeChanged called");
        LogEx.i(TAG, "video:" + width + "*" + height);
        if (playerViewListener != null) {
            playerViewListener.onVideoSizeChanged(width, height, 0, 1f);
        }
        notifyVideoSizeChangedListener(width, height);
        if (mediaPlayer != null && playerState != Constants.PlayerState.ERROR
                && playerState != Constants.PlayerState.IDLE && playerState != Constants.PlayerState.PAUSED) {
            if (width > 0 && height > 0) {
                notifyPlayingVideoSizeChanged(width, height);
            }
        }
    }

    @Override
    public void pause() {
        if (isPlayable()) {
            mediaPlayer.pause();
            notifyCmd(Constants.PlayCMD.PAUSE);
            seekWhenPrepared = mediaPlayer.getCurrentPosition();
            playerState = Constants.PlayerState.PAUSED;
            notifyStateChanged(playerState);
        }
    }

    @Override
    public void prepareAsync() {
        // PREPARING is set first, since onPrepared may run on the main thread before prepareAsync
        // returns here.
        playerState = Constants.PlayerState.PREPARING;
        mediaPlayer.prepareAsync();
        notifyCmd(Constants.PlayCMD.OPEN);
    }

    @Override
    public void release() {
        prepared = false;
        playerState = Constants.PlayerState.END;
        notifyStateChanged(playerState);
        handler.sendEmptyMessage(MSG_RELEASE);
        // Wakes a MSG_OPEN still waiting for a surface, so MSG_RELEASE can run.
        synchronized (surfaceLock) {
            surfaceLock.notify();
        }
    }

    @Override
    public void reset() {
        // prepared is cleared even if reset throws; in that case playerState keeps its old value.
        prepared = false;
        try {
            mediaPlayer.reset();
            playerState = Constants.PlayerState.IDLE;
            notifyStateChanged(playerState);
        } catch (IllegalStateException ex) {
            LogEx.e(TAG, "call reset Error.", ex);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        // MediaPlayer takes int milliseconds, so positions above Integer.MAX_VALUE (about 24.8
        // days) wrap when cast.
        int position = (int) positionMs;
        // In PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED or buffering the seek is issued now and
        // the pending position cleared; in any other state it is stored and applied later by
        // onPrepared.
        if (isInSeekableState()) {
            mediaPlayer.seekTo(position);
            position = 0;
        }
        seekWhenPrepared = position;
        notifyCmd(Constants.PlayCMD.SEEK);
    }

    @Override
    public void selectAutoVideoTrack() {

    }

    @Override
    public void selectMediaTrack(int trackType, int trackIndex) {
        if (!prepared) {
            return;
        }
        if (trackType == MediaTrackInfo.AUDIO
                && audioTrackMap != null && audioTrackMap.containsKey(trackIndex)) {
            mediaPlayer.selectTrack(trackIndex);
            if (selectedTrackMap == null) {
                selectedTrackMap = new HashMap<>();
            }
            selectedTrackMap.put(trackType, trackIndex);
        }
    }

    @Override
    public void selectVideoTrack(VideoTrackInfo videoTrackInfo) {

    }

    @Override
    public void setCompensationFrameLevel(int level) {
        Parcel request = null;
        Parcel reply = null;
        try {
            Class androidClass = mediaPlayer.getClass();
            Method newRequest = androidClass.getDeclaredMethod("newRequest");
            newRequest.setAccessible(true);
            request = (Parcel) newRequest.invoke(mediaPlayer);
            reply = Parcel.obtain();

            request.writeInt(9);
            request.writeInt(level);

            Method invoke = androidClass.getDeclaredMethod("invoke", Parcel.class,
                    Parcel.class);
            invoke.setAccessible(true);
            invoke.invoke(mediaPlayer, request, reply);
        } catch (Exception e) {
            LogEx.i(TAG, "setInsertFrameLevel:", e);
        } finally {
            if (request != null) {
                request.recycle();
            }
            if (reply != null) {
                reply.recycle();
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        // playUrl keeps only the URI's path, so scheme, host and query are dropped from it.
        playUrl = uri.getPath();
        mediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mediaPlayer.setDataSource(context, uri, headers);
        playUrl = uri.getPath();
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        mediaPlayer.setDataSource(fd);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        mediaPlayer.setDataSource(fd, offset, length);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        Uri uri = Uri.parse(path);
        playUrl = uri.getPath();
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("file")) {
            mediaPlayer.setDataSource(uri.getPath());
        } else {
            mediaPlayer.setDataSource(path);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Ignored once released, as the native player has been freed.
        if (released) {
            return;
        }
        try {
            mediaPlayer.setDisplay(sh);
        } catch (Exception ex) {
            LogEx.e(TAG, "call setDisplay Error.", ex);
        }
        // A display given directly also lets a waiting MSG_OPEN go on.
        synchronized (surfaceLock) {
            // A null holder marks the surface gone, so an open posted later waits again.
            surfaceReady = sh != null;
            surfaceLock.notify();
        }
    }

    @Override
    public void setExtractorDataSource(Context context, Uri uri) {
        try {
            if (mediaExtractor != null) {
                mediaExtractor.setDataSource(context, uri, null);
            }
        } catch (IOException ex) {
            LogEx.w(TAG, "Unable to extract content: " + uri);
            notifyError(PlayerErrorCode.MEDIA_ERROR_EXTRACTOR_ERROR, "", null);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Only recorded; onPrepared and checkPlaybackStarted read it, so it does not start a
        // player that is already prepared.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void setProxy(Map<String, String> params) {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setSilence(boolean value) {
        // Mutes by setting both channel volumes to 0 and unmutes to full 1, not to any earlier
        // setVolume level.
        if (value) {
            mediaPlayer.setVolume(0, 0);
        } else {
            mediaPlayer.setVolume(1, 1);
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Keeps the player's other playback params and changes only the speed; refused calls and
        // exceptions leave the speed as it was.
        if (canSetSpeed(speed)) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                if (params == null) {
                    params = new PlaybackParams();
                }
                params.setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
            } catch (IllegalStateException ex) {
                LogEx.e(TAG, "call setSpeed in illegal state ");
            } catch (IllegalArgumentException ex) {
                LogEx.e(TAG, "call setSpeed int illegal argument");
            }
        }
    }

    @Override
    public void setSuperResolutionEnable(boolean enable) {
        // Same reflective invoke path, but the request parcel is built here with the interface
        // token, a fixed code and 1 or 0 for enable, instead of through newRequest.
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeInterfaceToken("android.media.IMediaPlayer");
            request.writeInt(8);
            request.writeInt(enable ? 1 : 0);
            Class androidClass = mediaPlayer.getClass();
            Method invoke = androidClass.getDeclaredMethod("invoke", Parcel.class,
                    Parcel.class);
            invoke.setAccessible(true);
            invoke.invoke(mediaPlayer, request, reply);
        } catch (Exception ex) {
            LogEx.e(TAG, "setSuperResolutionEnable:", ex);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // Ignored once released, as the native player has been freed.
        if (released) {
            return;
        }
        try {
            mediaPlayer.setSurface(surface);
        } catch (Exception ex) {
            LogEx.e(TAG, "call setSurface Error.", ex);
        }
        // A surface given directly also lets a waiting MSG_OPEN go on.
        synchronized (surfaceLock) {
            surfaceReady = surface != null;
            surfaceLock.notify();
        }
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setDisplay(holder);
                // E.g. destroyed at 42000 ms, the recreated surface seeks back to 42000; if the
                // player is not seekable yet, seekTo defers it to onPrepared.
                if (savedPosition > 0) {
                    seekTo(savedPosition);
                }
                savedPosition = 0;
                synchronized (surfaceLock) {
                    surfaceReady = true;
                    surfaceLock.notify();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                setDisplay(null);
                savedPosition = getCurrentPosition();
                surfaceReady = false;
            }
        });
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface textureSurface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                textureSurface = new Surface(surface);
                setSurface(textureSurface);
                synchronized (surfaceLock) {
                    surfaceReady = true;
                    surfaceLock.notify();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player lets go of the Surface, which is then freed; the view frees the texture.
                setSurface(null);
                textureSurface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    @Override
    public void setVolume(float volume) {
        // Applies one level to both channels.
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void start() {
        // Does nothing before the player is playable, so starting ahead of onPrepared needs
        // setPlayWhenReady instead.
        if (isPlayable()) {
            mediaPlayer.start();
            notifyCmd(Constants.PlayCMD.START);
            playerState = Constants.PlayerState.STARTED;
            notifyStateChanged(playerState);
        }
    }

    @Override
    public void stop() {
        // prepared is cleared at once, so isPlayable rejects start, pause and position queries
        // before the handler thread actually stops MediaPlayer and sets STOPPED.
        prepared = false;
        handler.sendEmptyMessage(MSG_STOP);
        notifyCmd(Constants.PlayCMD.STOP);
    }

    /**
     * Loads track maps off the calling thread; if loading throws it returns false and no
     * track-ready info is sent, otherwise onPostExecute pushes MEDIA_INFO_TRACK_READY through
     * onInfo like a MediaPlayer info code.
     */
    class TrackLoadTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... v) {
            try {
                loadTrackInfo();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            if (result) {
                onInfo(mediaPlayer, MEDIA_INFO_TRACK_READY, 0);
            }
        }
    }

    /**
     * Handles the four message codes on the handler thread in posting order; because MSG_OPEN can
     * block waiting for a surface, later messages such as MSG_STOP queue behind it until a surface
     * arrives or release wakes it.
     */
    class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_OPEN:
                    // Opening waits until a display surface is available, or the player is released
                    synchronized (surfaceLock) {
                        while (!surfaceReady && playerState != Constants.PlayerState.END) {
                            try {
                                surfaceLock.wait();
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                    // After release the open is dropped; releasePlayer runs from the queued
                    // MSG_RELEASE.
                    if (playerState == Constants.PlayerState.END) {
                        break;
                    }
                    openVideo();
                    break;
                case MSG_GET_STATE:
                    // Reposted by checkPlaybackStarted until the playback position advances.
                    checkPlaybackStarted();
                    break;
                case MSG_STOP:
                    stopPlayer();
                    break;
                case MSG_RELEASE:
                    releasePlayer();
                    break;
            }
        }
    }
}
