/*
 * UnitedPlayer builds one concrete player when it is constructed and sends each IMediaPlayer call
 * it overrides straight to that player. Every constructor ends up in the four-argument one. That
 * constructor picks the implementation from the requested type, the device API level and the
 * PlaySDKConfig enable flags, and falls back to MediaPlayerImpl when ExoPlayer or Ijk is switched
 * off. The wrapped player is the only working state the wrapper holds. Two extra setSurface
 * overloads reach methods specific to one implementation through instanceof checks and do nothing
 * when another implementation is in use.
 */
package com.vivo.playersdk.player;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.playersdk.model.MediaTrackInfo;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.model.VideoTrackInfo;
import com.vivo.playersdk.player.base.IMediaPlayer;
import com.vivo.playersdk.player.base.IPlayerListener;
import com.vivo.playersdk.player.impl.ExoPlayerImpl;
import com.vivo.playersdk.player.impl.MediaPlayerImpl;
import com.vivo.playersdk.player.impl.AndroidMediaPlayerImpl;
import com.vivo.playersdk.player.impl.IjkMediaPlayerImpl;
import com.vivo.playersdk.report.MediaLoadingInfo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A facade over the chosen implementation. It keeps no playback state itself, so state, listeners
 * and errors all live in the wrapped player.
 */
public class UnitedPlayer implements IMediaPlayer {
    private static final String TAG = "UnitedPlayer";

    /**
     * Every constructor path assigns this field exactly once, through the branches of the
     * four-argument constructor, and each forwarding method below dereferences it.
     */
    private IMediaPlayer mPlayerImpl;
    /**
     * Holds the type as the caller requested it, saved before any downgrade. For example,
     * EXO_PLAYER requested on API 15 is still recorded as EXO_PLAYER even though a MediaPlayerImpl
     * is built.
     */
    private Constants.PlayerType mPlayerType;

    /**
     * Same as asking for EXO_PLAYER with no PlayerParams.
     */
    public UnitedPlayer(Context context) {
        this(context, Constants.PlayerType.EXO_PLAYER);
    }

    /**
     * The params only reach the player when ExoPlayerImpl is actually built; the MediaPlayerImpl
     * fallback ignores them.
     */
    public UnitedPlayer(Context context, PlayerParams playerParams) {
        this(context, Constants.PlayerType.EXO_PLAYER, playerParams);
    }

    /**
     * Passes null params on, so an ExoPlayerImpl built from here gets null PlayerParams.
     */
    public UnitedPlayer(Context context, Constants.PlayerType playerType) {
        this(context, playerType, null);
    }

    /**
     * Selection runs in two steps: first an API-level downgrade of EXO_PLAYER, then a branch on
     * the resulting type that also checks the config enable flags.
     */
    public UnitedPlayer(Context context, Constants.PlayerType playerType, PlayerParams playerParams) {
        // Assigned before the playerType parameter can be overwritten by the API-level downgrade,
        // which is why the getter reports the requested type.
        mPlayerType = playerType;
        LogEx.w(TAG, "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        // Below Jelly Bean (API 16) only an explicit EXO_PLAYER request is rewritten to
        // MEDIA_PLAYER; IJK_PLAYER and other types pass through unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                && playerType == Constants.PlayerType.EXO_PLAYER) {
            LogEx.w(TAG, "Build.VERSION.SDK_INT < 16 !!!!!! change to  android media player instance");
            playerType = Constants.PlayerType.MEDIA_PLAYER;
        }
        if (playerType == Constants.PlayerType.EXO_PLAYER) {
            // Even with a suitable API level, ExoPlayer is used only if the global config enables
            // it; otherwise MediaPlayerImpl is built.
            if (!PlaySDKConfig.getInstance().getPlayerTypeConfig().exoEnable) {
                LogEx.w(TAG, "exo is unable!!!!!! change to  android media player instance");
                mPlayerImpl = new MediaPlayerImpl(context);
            } else {
                mPlayerImpl = new ExoPlayerImpl(context, playerParams);
            }
        } else if (playerType == Constants.PlayerType.MEDIA_PLAYER) {
            mPlayerImpl = new MediaPlayerImpl(context);
        } else if (playerType == Constants.PlayerType.MEDIA_PLAYER_ORI) {
            mPlayerImpl = new AndroidMediaPlayerImpl(context);
        } else if (playerType == Constants.PlayerType.IJK_PLAYER) {
            // Ijk falls back to MediaPlayerImpl when the config disables it, in the same way as
            // the ExoPlayer branch.
            if (!PlaySDKConfig.getInstance().getPlayerTypeConfig().ijkEnable) {
                LogEx.w(TAG, "ijk is unable!!!!!! change to android media player instance");
                mPlayerImpl = new MediaPlayerImpl(context);
            } else {
                mPlayerImpl = new IjkMediaPlayerImpl(context);
            }
        } else {
            // Reached for any other type value, including null, since the checks above use == and
            // do not throw. The API-level downgrade only touches an explicit EXO_PLAYER request,
            // so this branch chooses by exoEnable alone.
            LogEx.w(TAG, "player type not specify");
            if (PlaySDKConfig.getInstance().getPlayerTypeConfig().exoEnable) {
                LogEx.w(TAG, "default : exo player");
                mPlayerImpl = new ExoPlayerImpl(context, playerParams);
            } else {
                LogEx.w(TAG, "default : android media player");
                mPlayerImpl = new MediaPlayerImpl(context);
            }
        }
    }

    /**
     * May differ from the player in use: on API 15 with EXO_PLAYER requested this returns
     * EXO_PLAYER while a MediaPlayerImpl runs. Check getPlayerImpl() with instanceof to learn the
     * actual one.
     */
    public Constants.PlayerType getPlayerType() {
        return mPlayerType;
    }

    /**
     * Gives direct access to the wrapped instance. Since the wrapper adds no state, calls made on
     * it behave the same as calls through the wrapper.
     */
    public IMediaPlayer getPlayerImpl() {
        return mPlayerImpl;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mPlayerImpl.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayerImpl.setSurface(surface);
    }

    /**
     * 仅对ExoPlayerImpl生效
     */
    public void setSurface(Surface surface, boolean commit) {
        // When the wrapped player is not an ExoPlayerImpl the call does nothing and reports
        // nothing, so the surface is not set at all.
        if (mPlayerImpl instanceof ExoPlayerImpl) {
            ((ExoPlayerImpl) mPlayerImpl).setVideoSurface(surface, commit);
        }
    }

    /**
     * 仅对IjkMediaPlayerImpl生效
     */
    public void setSurface(boolean commit) {
        // Has no surface argument: it passes only the commit flag to the Ijk player's pending
        // surface. For every other implementation it is a silent no-op.
        if (mPlayerImpl instanceof IjkMediaPlayerImpl) {
            ((IjkMediaPlayerImpl) mPlayerImpl).applyPendingSurface(commit);
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // Any IOException from the wrapped player propagates unchanged, as with the other
        // setDataSource overloads.
        mPlayerImpl.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayerImpl.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri
            , Map<String, String> headers) throws IOException {
        // The headers map is passed by reference to the wrapped player; the wrapper neither reads
        // nor copies it.
        mPlayerImpl.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        mPlayerImpl.setDataSource(fd);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        // offset and length are forwarded without any range check here.
        mPlayerImpl.setDataSource(fd, offset, length);
    }

    @Override
    public void setExtractorDataSource(Context context, Uri uri) {
        mPlayerImpl.setExtractorDataSource(context, uri);
    }

    @Override
    public void setAllowContinueBuffering(boolean allowContinueBuffering) {
        mPlayerImpl.setAllowContinueBuffering(allowContinueBuffering);
    }

    @Override
    public boolean isAllowContinueBuffering() {
        return mPlayerImpl.isAllowContinueBuffering();
    }

    @Override
    public void setSuspendBuffering(boolean suspendBuffering) {
        mPlayerImpl.setSuspendBuffering(suspendBuffering);
    }

    @Override
    public boolean getSuspendBuffering() {
        return mPlayerImpl.getSuspendBuffering();
    }

    @Override
    public void prepareAsync() {
        // The wrapper adds no ordering checks, so the order of data source, preparation and start
        // is enforced only by the wrapped player.
        mPlayerImpl.prepareAsync();
    }

    @Override
    public void start() {
        mPlayerImpl.start();
    }

    @Override
    public void stop() {
        mPlayerImpl.stop();
    }

    @Override
    public void pause() {
        mPlayerImpl.pause();
    }

    @Override
    public boolean isPlaying() {
        return mPlayerImpl.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return mPlayerImpl.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayerImpl.getVideoHeight();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayerImpl.getCurrentPosition();
    }

    @Override
    public void seekTo(long msec) {
        // The position is passed straight through as a long of milliseconds, with no clamping to
        // the duration.
        mPlayerImpl.seekTo(msec);
    }

    @Override
    public long getDuration() {
        return mPlayerImpl.getDuration();
    }

    @Override
    public void release() {
        // Only the wrapped player is released. mPlayerImpl keeps its reference, so later calls
        // through this wrapper still reach the released instance.
        mPlayerImpl.release();
    }

    @Override
    public void reset() {
        // Reset is delegated as well; the same wrapped instance stays in place afterwards, since
        // the wrapper never rebuilds its implementation.
        mPlayerImpl.reset();
    }

    @Override
    public void setProxy(Map<String, String> proxyMap) {
        mPlayerImpl.setProxy(proxyMap);
    }

    @Override
    public void limitVideoMaxSize(int maxWidth, int maxHeight) {
        // The size limit is passed through; how it affects track choice depends entirely on the
        // wrapped player.
        mPlayerImpl.limitVideoMaxSize(maxWidth, maxHeight);
    }

    @Override
    public void limitVideoMaxBitrate(float bitrateMb) {
        mPlayerImpl.limitVideoMaxBitrate(bitrateMb);
    }

    @Override
    public void clearAllVideoLimit() {
        mPlayerImpl.clearAllVideoLimit();
    }

    @Override
    public void selectAutoVideoTrack() {
        mPlayerImpl.selectAutoVideoTrack();
    }

    @Override
    public void selectVideoTrack(VideoTrackInfo videoTrackInfo) {
        mPlayerImpl.selectVideoTrack(videoTrackInfo);
    }

    @Override
    public void setPreloadMode(int preloadMode) {
        mPlayerImpl.setPreloadMode(preloadMode);
    }

    @Override
    public int getPreloadMode() {
        return mPlayerImpl.getPreloadMode();
    }

    @Override
    public ArrayList<VideoTrackInfo> getVideoTrackList() {
        return mPlayerImpl.getVideoTrackList();
    }

    @Override
    public VideoTrackInfo getSelectedVideoTrack() {
        return mPlayerImpl.getSelectedVideoTrack();
    }

    @Override
    public int getMediaTrackCount(int trackType) {
        return mPlayerImpl.getMediaTrackCount(trackType);
    }

    @Override
    public void selectMediaTrack(int trackType, int trackIndex) {
        // trackType and trackIndex are forwarded as given; the wrapper does no bounds check
        // against getMediaTrackCount.
        mPlayerImpl.selectMediaTrack(trackType, trackIndex);
    }

    @Override
    public int getSelectedMediaTrack(int trackType) {
        return mPlayerImpl.getSelectedMediaTrack(trackType);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mPlayerImpl.setWakeMode(context, mode);
    }

    @Override
    public void setLooping(boolean isLooping) {
        mPlayerImpl.setLooping(isLooping);
    }

    @Override
    public boolean isLooping() {
        return mPlayerImpl.isLooping();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayerImpl.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setVolume(float volume) {
        mPlayerImpl.setVolume(volume);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayerImpl.setPlayWhenReady(playWhenReady);
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayerImpl.getPlayWhenReady();
    }

    @Override
    public void setSpeed(float speed) {
        mPlayerImpl.setSpeed(speed);
    }

    @Override
    public void setSilence(boolean silence) {
        mPlayerImpl.setSilence(silence);
    }

    @Override
    public void addPlayListener(IPlayerListener playerListener) {
        // Listener registration lives entirely in the wrapped player; the wrapper keeps no list of
        // its own.
        mPlayerImpl.addPlayListener(playerListener);
    }

    @Override
    public void removePlayListener(IPlayerListener playerListener) {
        mPlayerImpl.removePlayListener(playerListener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Each single-listener setter below is likewise stored only inside the wrapped player.
        mPlayerImpl.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mPlayerImpl.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mPlayerImpl.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mPlayerImpl.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mPlayerImpl.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mPlayerImpl.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mPlayerImpl.setOnInfoListener(listener);
    }

    @Override
    public void setSuperResolutionEnable(boolean superResolutionEnable) {
        mPlayerImpl.setSuperResolutionEnable(superResolutionEnable);
    }

    @Override
    public void setCompensationFrameLevel(int compensationFrameLevel) {
        mPlayerImpl.setCompensationFrameLevel(compensationFrameLevel);
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        mPlayerImpl.setVideoSurfaceView(surfaceView);
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        mPlayerImpl.setVideoTextureView(textureView);
    }

    @Override
    public void openPlay(PlayerParams playerParams) {
        // The params go to the player that already exists. They do not change which implementation
        // was chosen, since that was fixed in the constructor.
        mPlayerImpl.openPlay(playerParams);
    }

    @Override
    public void setPlayerParams(PlayerParams playerParams) {
        // As with openPlay, this only forwards the params and cannot swap the implementation.
        mPlayerImpl.setPlayerParams(playerParams);
    }

    @Override
    public long getBufferedPosition() {
        return mPlayerImpl.getBufferedPosition();
    }

    @Override
    public int getCurrentBufferedPercent() {
        return mPlayerImpl.getCurrentBufferedPercent();
    }

    @Override
    public long getCachedPosition() {
        return mPlayerImpl.getCachedPosition();
    }

    @Override
    public void clearCachedPosition() {
        mPlayerImpl.clearCachedPosition();
    }

    @Override
    public long getRecentBufferingSpeed() {
        return mPlayerImpl.getRecentBufferingSpeed();
    }

    @Override
    public String getAudioFormat() {
        return mPlayerImpl.getAudioFormat();
    }

    @Override
    public String getVideoFormat() {
        return mPlayerImpl.getVideoFormat();
    }

    @Override
    public String getPlayingVideoTitle() {
        return mPlayerImpl.getPlayingVideoTitle();
    }

    @Override
    public String getMediaFormat(int trackType, int trackIndex) {
        return mPlayerImpl.getMediaFormat(trackType, trackIndex);
    }

    @Override
    public String getContainerFormat() {
        return mPlayerImpl.getContainerFormat();
    }

    @Override
    public Constants.PlayerState getCurrentPlayState() {
        return mPlayerImpl.getCurrentPlayState();
    }

    @Override
    public MediaLoadingInfo getLoadingInfo() {
        return mPlayerImpl.getLoadingInfo();
    }

    @Override
    public HashMap<Integer, MediaTrackInfo> getMediaTrackMap(int type) {
        // The returned map comes from the wrapped player as is; the wrapper neither copies nor
        // filters it by type.
        return mPlayerImpl.getMediaTrackMap(type);
    }

}
