/*
 * Contract for a player: lifecycle control, surfaces, data sources, track and video-size limits,
 * format queries, buffering control and callbacks. A caller either sets a data source and calls
 * prepareAsync, or passes a PlayerParams to openPlay; in BasePlayerImpl, openPlay hands the
 * parameters to the subclass's prepareSource. Events come back two ways: one setOn*Listener
 * callback per event kind, called with the player itself, and any number of IPlayerListener
 * objects registered with addPlayListener. The integer constants are info and error codes and the
 * preload modes.
 */
package com.vivo.playersdk.player.base;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.model.MediaTrackInfo;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.model.VideoTrackInfo;
import com.vivo.playersdk.report.MediaLoadingInfo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface IMediaPlayer {
    /**
     * Info codes handed to OnInfoListener.onInfo.
     */
    int MEDIA_INFO_TRACK_READY = 1001;
    int MEDIA_INFO_FIRST_FRAME = 1002;
    int MEDIA_INFO_DROP_FRAMES = 1003;
    int MEDIA_INFO_AUDIO_NOT_PLAYING = 804;
    /**
     * Equal to Integer.MIN_VALUE.
     */
    int MEDIA_ERROR_SYSTEM = -2147483648;
    /**
     * Preload modes run 0 to 2, and the default is the long period.
     */
    int PRELOAD_MODE_SHORT_PERIOD = 0;
    int PRELOAD_MODE_MEDIUM_PERIOD = 1;
    int PRELOAD_MODE_LONG_PERIOD = 2;
    int PRELOAD_MODE_DEFAULT = PRELOAD_MODE_LONG_PERIOD;


    void setWakeMode(final Context context, final int mode);

    void setAllowContinueBuffering(boolean allowContinueBuffering);

    boolean isAllowContinueBuffering();

    boolean isLooping();

    boolean isPlaying();

    boolean getPlayWhenReady();

    void setScreenOnWhilePlaying(final boolean screenOn);

    void setPlayWhenReady(boolean playWhenReady);

    void setLooping(final boolean looping);

    void setVolume(final float leftVolume);

    void setSilence(boolean silence);

    void pause();

    void start();

    void stop();

    void prepareAsync();

    void release();

    void reset();

    void setDisplay(final SurfaceHolder display);

    void setSurface(final Surface surface);

    void setVideoTextureView(TextureView textureView);

    void setVideoSurfaceView(SurfaceView surfaceView);

    /**
     * In BasePlayerImpl the listeners go into a set, so adding one twice delivers each event once;
     * removing an absent listener does nothing.
     */
    void addPlayListener(IPlayerListener listener);

    void removePlayListener(IPlayerListener listener);

    void limitVideoMaxSize(int maxWidth, int maxHeight);

    void limitVideoMaxBitrate(float maxBitrate);

    void clearAllVideoLimit();

    void seekTo(final long canSetTime);

    String getContainerFormat();

    long getCachedPosition();

    void clearCachedPosition();

    int getCurrentBufferedPercent();

    Constants.PlayerState getCurrentPlayState();

    HashMap<Integer, MediaTrackInfo> getMediaTrackMap(int mediaType);

    String getMediaFormat(int mediaType, int id);

    long getRecentBufferingSpeed();

    void setProxy(Map<String, String> proxy);

    void selectMediaTrack(int mediaType, int selectId);

    int getSelectedMediaTrack(int mediaType);

    int getMediaTrackCount(int mediaType);

    long getBufferedPosition();

    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    void setDataSource(FileDescriptor fd) throws IOException;

    void setDataSource(FileDescriptor fd, long offset, long length) throws IOException;

    void setDataSource(final String webPath) throws IOException;

    void setDataSource(Context context, Uri uri) throws IOException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setExtractorDataSource(Context context, Uri uri);

    String getVideoFormat();

    String getAudioFormat();

    long getDuration();

    String getPlayingVideoTitle();

    void setSuperResolutionEnable(boolean enable);

    void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener onVideoSizeChangedListener);

    void setOnBufferingUpdateListener(final OnBufferingUpdateListener onBufferingUpdateListener);

    void setOnPreparedListener(final OnPreparedListener onPreparedListener);

    void setOnSeekCompleteListener(final OnSeekCompleteListener onSeekCompleteListener);

    void setOnCompletionListener(final OnCompletionListener onCompletionListener);

    void setOnInfoListener(final OnInfoListener onInfoListener);

    void setOnErrorListener(final OnErrorListener onErrorListener);

    void setSuspendBuffering(boolean suspend);

    boolean getSuspendBuffering();

    void setSpeed(float speed);

    ArrayList<VideoTrackInfo> getVideoTrackList();

    VideoTrackInfo getSelectedVideoTrack();

    void selectVideoTrack(VideoTrackInfo videoTrackInfoBean);

    void selectAutoVideoTrack();

    /**
     * In BasePlayerImpl this may first resolve a redirect and only then prepare, so preparation
     * can happen after the call returns.
     */
    void openPlay(PlayerParams params);

    void setPlayerParams(PlayerParams params);

    /**
     * Each setter keeps one listener per event kind, and a new call replaces the previous one.
     */
    public interface OnPreparedListener {
        void onPrepared(final IMediaPlayer player);
    }
    public interface OnCompletionListener {
        void onCompletion(final IMediaPlayer player);
    }
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(final IMediaPlayer player, final int percent);
    }
    public interface OnSeekCompleteListener {
        void onSeekComplete(final IMediaPlayer player);
    }
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(final IMediaPlayer player, final int width, final int height);
    }
    /**
     * In BasePlayerImpl the boolean returned is passed back to notifyErrorListener's caller; with
     * no listener the result is false and speed sampling stops.
     */
    public interface OnErrorListener {
        boolean onError(final IMediaPlayer player, final int what, final int extra, final Map<String, Object> params);
    }
    /**
     * In BasePlayerImpl the result is returned by notifyInfoListener, which gives false when no
     * listener is set.
     */
    public interface OnInfoListener {
        boolean onInfo(final IMediaPlayer player, final int info, final int extra);
    }

    MediaLoadingInfo getLoadingInfo();

    void setPreloadMode(int mode);

    int getPreloadMode();

    void setCompensationFrameLevel(int frameLevel);
}
