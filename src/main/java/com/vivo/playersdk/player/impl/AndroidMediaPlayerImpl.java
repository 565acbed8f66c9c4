/*
 * Wraps one platform MediaPlayer, created in the constructor, behind the SDK's player base class.
 * Caller commands go straight to that MediaPlayer, and its asynchronous callbacks come back
 * through a single PlayerEventListener. The class keeps its own playState field, which both
 * commands and callbacks update, and each change is reported through notifyStateChanged. The usual
 * order is setDataSource, then prepareAsync (prepareSource does both), then onPrepared, which
 * starts playback by itself when playWhenReady is set. Track selection, bitrate and size limits,
 * and proxy calls have no effect here, and two extra player features are reached by reflection on
 * non-public MediaPlayer methods.
 */
package com.vivo.playersdk.player.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.Constants.PlayCMD;
import com.vivo.playersdk.common.Constants.PlayerState;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.common.PlayerErrorCode;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.model.VideoTrackInfo;
import com.vivo.playersdk.player.base.BasePlayerImpl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class AndroidMediaPlayerImpl extends BasePlayerImpl {
    private static final String TAG = "AndroidMediaPlayerImpl";

    /**
     * Static, so it is shared by every instance. It is used only to serialize MediaPlayer
     * construction across all instances.
     */
    private static byte[] lock = new byte[0];
    /**
     * Set by release and never cleared. Once set, later release, setDisplay and setSurface calls
     * do nothing.
     */
    private boolean released = false;

    private MediaPlayer mediaPlayer = null;
    /**
     * Last percentage reported by onBufferingUpdate. It stays 0 until the first report, and
     * getBufferedPosition scales the duration by it.
     */
    private int bufferedPercent = 0;
    private PlayerState playState = PlayerState.IDLE;
    /**
     * Read only in onPrepared, so setting it after preparation has finished does not start
     * playback.
     */
    private boolean playWhenReady = false;
    private Surface textureSurface;
    private final PlayerEventListener listener;

    /**
     * One object serves as all seven MediaPlayer listeners. It holds its owner weakly, so the
     * registered callbacks do not keep the owner alive. Every callback does nothing (and onError
     * and onInfo return false) once the owner has been collected.
     */
    static class PlayerEventListener implements  MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener{

        public final WeakReference<AndroidMediaPlayerImpl> ownerRef;

        public PlayerEventListener(AndroidMediaPlayerImpl owner){
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            AndroidMediaPlayerImpl ampi = ownerRef.get();
            if (ampi != null){
                ampi.bufferedPercent = percent;
                ampi.notifyBufferingUpdate(percent);
                ampi.notifyBufferingUpdateListener(percent);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            AndroidMediaPlayerImpl ampi = ownerRef.get();
            if (ampi != null){
                ampi.notifyCompletion();
                // The completion notification is sent before the state moves to
                // PLAYBACK_COMPLETED.
                ampi.playState = PlayerState.PLAYBACK_COMPLETED;
                ampi.notifyStateChanged(ampi.playState);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AndroidMediaPlayerImpl ampi = ownerRef.get();
            if (ampi != null){
                ampi.playState = PlayerState.ERROR;
                ampi.notifyStateChanged(ampi.playState);
                // Map the platform error to the SDK's own error code
                int errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_UNKNOWN;
                // The extra code is checked first, so SERVER_DIED is chosen only when extra
                // matches none of the four listed values. For example, what = SERVER_DIED with
                // extra = MEDIA_ERROR_IO gives the IO code.
                if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_TIMED_OUT;
                } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_UNSUPPORTED;
                }else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_MALFORMED;
                } else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_IO;
                } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_SERVER_DIED;
                }

                LogEx.e(TAG, "internal onError called, errorCode = " + errorCode);
                ampi.notifyError(errorCode, "", null);
                // The listener's answer goes back to MediaPlayer. Under the platform contract,
                // returning false makes MediaPlayer call onCompletion as well.
                return ampi.notifyErrorListener(what, extra, null);
            }
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            AndroidMediaPlayerImpl ampi = ownerRef.get();
            if (ampi != null){
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    ampi.playState = PlayerState.BUFFERING_START;
                    ampi.startBufferingReport();
                    ampi.notifyStateChanged(ampi.playState);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    // The state passes through BUFFERING_END and then STARTED, with a notification
                    // for each, so listeners see both the end of buffering and the resumed playback.
                    ampi.playState = PlayerState.BUFFERING_END;
                    ampi.endBufferingReport();
                    ampi.notifyStateChanged(ampi.playState);
                    ampi.playState = PlayerState.STARTED;
                    ampi.notifyStateChanged(ampi.playState);
                }else if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                    ampi.playState = PlayerState.STARTED;
                    ampi.notifyStateChanged(ampi.playState);
                }

                // Every info event, whether or not it changed the state above, is passed on with
                // its raw what and extra values.
                return ampi.notifyInfoListener(what, extra);
            }
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            AndroidMediaPlayerImpl ampi = ownerRef.get();
            if (ampi != null){
                ampi.notifyPrepared();
                // The state is left unchanged if preparation finishes after an error, after a
                // reset to IDLE, or after start already set STARTED. In those cases playWhenReady
                // is not acted on either.
                if (!(PlayerState.ERROR == ampi.playState
                        || PlayerState.IDLE == ampi.playState
                        || PlayerState.STARTED == ampi.playState)){
                    ampi.playState = PlayerState.PREPARED;
                    ampi.notifyStateChanged(ampi.playState);
                    if (ampi.playWhenReady) {
                        ampi.start();
                    }
                }
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            AndroidMediaPlayerImpl ampi = ownerRef.get();
            if (ampi != null){
                ampi.notifySeekComplete();
                // Set to STARTED after every completed seek, whatever the state was when the seek
                // was issued.
                ampi.playState = PlayerState.STARTED;
                ampi.notifyStateChanged(ampi.playState);
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            AndroidMediaPlayerImpl ampi = ownerRef.get();
            if(ampi != null){
                ampi.notifyVideoSizeChangedListener(width, height);
                if (ampi.playerViewListener != null) {
                    // The view listener receives the size with fixed values 0 and 1f for its last
                    // two arguments.
                    ampi.playerViewListener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        }
    }

    /**
     * Every other method assumes mediaPlayer is non-null. That holds because it is assigned here
     * and never cleared.
     */
    public AndroidMediaPlayerImpl( Context context){
        super(context);
        synchronized (lock){
            mediaPlayer = new MediaPlayer();
        }
        // The audio stream type is set right after construction, before any data source.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        listener = new PlayerEventListener(this);
        attachListeners();
    }

    /**
     * Registers the one shared listener for all seven callback kinds. reset and release call this
     * again after resetListeners.
     */
    private void attachListeners() {
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);
        mediaPlayer.setOnVideoSizeChangedListener(listener);
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnInfoListener(listener);
    }

    @Override
    public void openPlay(PlayerParams playerParams) {
        super.openPlay(playerParams);
    }

    @Override
    public void prepareSource(PlayerParams playerParams) {
        loadTitle(playerParams);
        try {
            setDataSource(playerParams.getPlayUrl());
            prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Same codes as MediaPlayerImpl.openVideo: 100003 IO, 100002 state, 100001 argument.
            LogEx.e(TAG, "Unable to open content: " + playerParams.getPlayUrl(), e);
            playState = PlayerState.ERROR;
            notifyError(e instanceof IOException ? PlayerErrorCode.MEDIA_LEGACY_ERROR_OPEN_IO : e instanceof IllegalStateException ? PlayerErrorCode.MEDIA_LEGACY_ERROR_OPEN_ILLE_STATE : PlayerErrorCode.MEDIA_LEGACY_ERROR_OPEN_ILLE_ARG, "", null);
        }
    }

    @Override
    public void selectAutoVideoTrack() {

    }

    @Override
    public void selectVideoTrack(VideoTrackInfo videoTrackInfo) {

    }

    @Override
    public void limitVideoMaxBitrate(float maxBitrate) {

    }

    @Override
    public void limitVideoMaxSize(int width, int height) {

    }

    @Override
    public void clearAllVideoLimit() {

    }

    /**
     * Seeks to the given position, in milliseconds.
     */
    @Override
    public void seekTo(long msec) {
        // The position is passed to MediaPlayer as an int. The SEEK command is reported when the
        // seek is issued, while the state changes only in onSeekComplete.
        mediaPlayer.seekTo((int)msec);
        notifyCmd(PlayCMD.SEEK);
    }

    @Override
    public long getCurrentPosition() {
        // MediaPlayer throws IllegalStateException in states where position is undefined. That
        // exception is logged here and 0 is returned.
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            LogEx.e(TAG,"call getCurrentPosition Error.", e);
        }
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        // Multiplying before dividing keeps precision. For example, at 40% of a 120000 ms duration
        // this gives 40 * 120000 / 100 = 48000 ms. It is 0 whenever getDuration falls back to 0.
        return bufferedPercent * getDuration() / 100;
    }

    @Override
    public long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            LogEx.e(TAG,"call getDuration Error.", e);
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public String getVideoFormat() {
        // This backend never reports a format, only the unknown constant.
        return Constants.VIDEO_FORMAT_UNKNOWN;
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            LogEx.e(TAG,"call isPlaying Error.", e);
        }
        return false;
    }

    @Override
    public PlayerState getCurrentPlayState() {
        return playState;
    }

    @Override
    public VideoTrackInfo getSelectedVideoTrack() {
        return null;
    }

    @Override
    public ArrayList<VideoTrackInfo> getVideoTrackList() {
        // A new empty list is returned on each call.
        return new ArrayList<>();
    }

    @Override
    public void setProxy(Map<String, String> proxyHeaders) {

    }


    @Override
    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context,mode);
    }

    @Override
    public void setSpeed(float speed) {
        // PlaybackParams exists only from API level M (23). On older releases the requested speed
        // is silently ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String logInfo = "call setSpeed int illegal argument";
        try {
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            // The current params are reused when available, so only the speed changes. For
            // example, 1.5f keeps the existing pitch setting.
            if(params == null){
                params = new PlaybackParams();
            }
            params.setSpeed(speed);
            mediaPlayer.setPlaybackParams(params);
            return;
        } catch (IllegalStateException e) {
            logInfo = "call setSpeed in illegal state ";
        } catch (IllegalArgumentException e) {
            // keeps the default illegal argument message
        }
        // Reached only when setting the speed failed. logInfo then names either the illegal state
        // or the default illegal-argument case.
        LogEx.e(TAG, logInfo);
    }

    @Override
    public void setVolume(float volume) {
       mediaPlayer.setVolume(volume,volume);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // After release the MediaPlayer must not be touched, so display and surface changes are
        // dropped.
        if(!released) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if(!released) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void setDataSource(String path) throws IOException{
        Uri uri = Uri.parse(path);
        if (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme().equalsIgnoreCase("file")) {
            // file:// URIs are played by their local path
            mediaPlayer.setDataSource(uri.getPath());
        }else{
            mediaPlayer.setDataSource(path);
        }
    }

    @Override
    public void setDataSource( FileDescriptor fd) throws IOException {
        mediaPlayer.setDataSource(fd);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws IOException{
        mediaPlayer.setDataSource(fd, offset, length);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException {
        mediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        // The Surface wraps the view's current SurfaceTexture, so the texture must already be
        // available when this is called. The Surface made by an earlier call is freed once replaced.
        Surface old = textureSurface;
        textureSurface = new Surface(textureView.getSurfaceTexture());
        setSurface(textureSurface);
        if (old != null) {
            old.release();
        }
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        setDisplay(surfaceView.getHolder());
    }

    @Override
    public void prepareAsync() {
        // The state moves to PREPARING only after MediaPlayer accepts the call. If prepareAsync
        // throws, neither the state nor the OPEN command is reported.
        mediaPlayer.prepareAsync();
        playState = PlayerState.PREPARING;
        notifyStateChanged(playState);
        notifyCmd(PlayCMD.OPEN);
    }

    @Override
    public void start() {
        // If MediaPlayer rejects start with an exception, the state and the START command are left
        // unreported.
        mediaPlayer.start();
        playState = PlayerState.STARTED;
        notifyStateChanged(playState);
        notifyCmd(PlayCMD.START);
    }

    @Override
    public void stop() {
        // Only the STOP command is reported; playState keeps its previous value.
        mediaPlayer.stop();
        notifyCmd(PlayCMD.STOP);
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
        playState = PlayerState.PAUSED;
        notifyStateChanged(playState);
        notifyCmd(PlayCMD.PAUSE);
    }

    @Override
    public void reset() {
        // A failed reset is logged and the state is left as it was. Listeners are re-attached in
        // either case.
        try {
            mediaPlayer.reset();
            playState = PlayerState.IDLE;
            notifyStateChanged(playState);
        } catch (IllegalStateException e) {
            LogEx.e(TAG,"call reset Error.", e);
        }

        resetListeners();
        attachListeners();
    }

    @Override
    public void release() {
        // Makes release idempotent. A second call returns before touching the already released
        // MediaPlayer.
        if(released){
            return;
        }
        released = true;
        // The MediaPlayer is released before the texture Surface that it may still be drawing
        // into. Only then are END and the release notification sent.
        mediaPlayer.release();
        if (textureSurface != null) {
            textureSurface.release();
        }
        playState = PlayerState.END;
        notifyStateChanged(playState);
        notifyReleased();
        resetListeners();
        attachListeners();
    }

    @Override
    public void setCompensationFrameLevel(int level) {
        Parcel request = null;
        Parcel reply = null;
        try {
            // The request Parcel comes from MediaPlayer's non-public newRequest method. An integer
            // code and the level are then appended, and the pair is sent through the non-public
            // invoke method. Any failure is only logged, at info level.
            Class playerClass = this.mediaPlayer.getClass();
            Method newRequestMethod = playerClass.getDeclaredMethod("newRequest");
            newRequestMethod.setAccessible(true);
            request = (Parcel) newRequestMethod.invoke(this.mediaPlayer);
            reply = Parcel.obtain();
            request.writeInt(9);
            request.writeInt(level);

            Method invokeMethod = playerClass.getDeclaredMethod("invoke", new Class[]{Parcel.class, Parcel.class});
            invokeMethod.setAccessible(true);
            invokeMethod.invoke(this.mediaPlayer, new Object[]{request, reply});
        } catch (Exception e) {
            LogEx.i(TAG, "setInsertFrameLevel:", e);
        } finally {
            // The null check is needed because newRequest or Parcel.obtain may fail before a
            // Parcel is assigned.
            if (null != request) {
                request.recycle();
            }

            if (null != reply) {
                reply.recycle();
            }

        }
    }

    @Override
    public void setSuperResolutionEnable(boolean enable) {
        // Unlike setCompensationFrameLevel, both Parcels are obtained before the try block and the
        // interface token is written here. That is why the finally block can recycle them without
        // null checks.
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeInterfaceToken("android.media.IMediaPlayer");
            request.writeInt(8);
            request.writeInt(enable ? 1 : 0);
            Method invokeMethod = this.mediaPlayer.getClass().getDeclaredMethod("invoke", Parcel.class, Parcel.class);
            invokeMethod.setAccessible(true);
            invokeMethod.invoke(this.mediaPlayer, request, reply);
        } catch (Exception e) {
            LogEx.e(TAG, "setSuperResolutionEnable:", e);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * Mutes the sound or restores full volume.
     */
    @Override
    public void setSilence(boolean enable) {
        // Sets both channels to 0 or 1. Unmuting therefore restores full volume rather than any
        // level chosen earlier through setVolume.
        if (enable) {
            mediaPlayer.setVolume(0, 0);
        } else {
            mediaPlayer.setVolume(1, 1);
        }
    }

    /**
     * Sets whether this {@code MediaPlayer} object will
     * loop through playback after the playback is completed.
     *
     * @param looping  {@code true} for loop playback;{@code false} will be not.
     */
    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    /**
     * Gets the loop status of this {@code MediaPlayer} object.
     */
    @Override
    public boolean isLooping(){
        return mediaPlayer.isLooping();
    }

    /**
     * Sets whether the screen is kept on while playing.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

}
