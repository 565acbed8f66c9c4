/*
 * Adapts the ijkplayer native player to the SDK's BasePlayerImpl contract. The constructor creates
 * the native player under a shared static lock, gives it default options and registers one inner
 * listener for every native callback. Commands such as prepareAsync, start, pause and stop call
 * the native player first, then set playerState and notify the base class; native callbacks move
 * playerState further through PlayerEventListener. prepareSource sets the data source and calls
 * prepareAsync, and onPrepared starts playback only if setPlayWhenReady(true) came first. Video
 * output goes to a SurfaceView holder or to a Surface wrapped around a TextureView texture, and
 * the released flag stops surface calls once release has run.
 */
package com.vivo.playersdk.player.impl;

import android.content.Context;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.Constants.PlayerState;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.common.PlayerErrorCode;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.model.VideoTrackInfo;
import com.vivo.playersdk.player.base.BasePlayerImpl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayerImpl extends BasePlayerImpl {
    /**
     * The one object registered for all seven native callback types; it is built after the options
     * are set, at the end of the constructor.
     */
    private final PlayerEventListener listener;
    /**
     * Cache filled by getVideoTrackList and read by getSelectedVideoTrack, which returns null
     * until the list has been fetched at least once.
     */
    ArrayList<VideoTrackInfo> trackList;
    private IjkMediaPlayer mediaPlayer;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    /**
     * Only onPrepared reads this, so setting it after preparation has finished does not start
     * playback.
     */
    private boolean playWhenReady = false;
    private boolean surfaceReady = false;
    /**
     * Set once by release; after that, release returns early and the surface and display calls no
     * longer hand the native player a new target.
     */
    private boolean released = false;
    /**
     * Last percentage from onBufferingUpdate, 0 until the first update; getBufferedPosition scales
     * the duration by it.
     */
    private int bufferPercent = 0;
    /**
     * Surface wrapped around the current TextureView texture, or null once that texture is
     * destroyed; applyPendingSurface reattaches it.
     */
    private Surface surface = null;
    /**
     * The extra value of the most recent 10101 info event; when audio decoding starts, hasFlag
     * tests it to decide whether to report RENDER_STARTED.
     */
    private int lastInfoExtra = 0;
    private Context context;

    // Guards creation of the native player
    private static byte[] LOCK = new byte[0];

    /**
     * Moved both by the command methods and by the native callbacks, so it holds whichever changed
     * it last; it starts at IDLE.
     */
    private Constants.PlayerState playerState = Constants.PlayerState.IDLE;


    public IjkMediaPlayerImpl(Context context) {
        super(context);
        this.context = context;
        synchronized (LOCK) {
            // Only the construction runs inside the lock; the options and listeners that follow
            // touch this instance alone.
            this.mediaPlayer = new IjkMediaPlayer();
        }
        // Every option here is set before any data source, and a value of 0 turns the named
        // feature off. setPlayerParams may later replace some of these defaults.
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);

        // Requests a 32-bit RV32 pixel format for the video overlay the player renders into.
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        // Default frame drop value of 5; setPlayerParams replaces it with params.frameDropCount().
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
        //重连次数
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);

        // Set to 0 so the native player does not start by itself after preparing; starting is left
        // to onPrepared and playWhenReady.
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        // Packet buffering starts off; setPlayerParams can turn it on with
        // shouldPacketBuffering().
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "firstframeloadcount", 2);
        // Sets the player's infbuf option to 1.
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);

        // 开启环中滤波以提高视频质量
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);

        // Sets the format option http-detect-range-support to 0, which turns it off.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        // 10 * 1024 gives a probe size of 10240 bytes. The timeout set below is 60 * 1000000
        // microseconds, which is 60 seconds.
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10 * 1024);

        //设置超时服务,单位:微妙
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 60 * 1000000);

        /**
         * 设置刷新类型
         * flush_packets设置为1，可以尽量保证频繁的写操作实时地传输
         */
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);

        /**
         * 设置探测时长
         */
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 100);
        /**
         * 设置视频帧数
         */
        this.mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeframecount", 2);

        // Audio plays on the music stream.
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The listener is created before attachListeners so all seven setters receive the same
        // non-null object.
        listener = new PlayerEventListener(this);
        attachListeners();
    }

    /**
     * 传递uri路径并解析
     */
    private String getFilePath(Uri contentUri) {
        // Only the DATA column is requested, so the cursor holds a single column that holds the
        // file path.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        // The first row is read without checking for an empty cursor or a null query result. Any
        // exception this throws is swallowed by toLocalPath, which then returns the
        // original url; the cursor is closed either way.
        try {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(proj[0]);
            String path = cursor.getString(columnIndex);
            // The stored path is percent-decoded before it is returned.
            return Uri.decode(path);
        } finally {
            cursor.close();
        }
    }

    /**
     * 传递url并解析
     */
    private String toLocalPath(String url) {
        // Any scheme other than file or content, such as http, returns the url unchanged.
        String newUrl = url;

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // A bare path such as /sdcard/a.mp4 has no scheme and is returned as is.
        if (TextUtils.isEmpty(scheme)) {
            return newUrl;
        }

        if ("file".equals(scheme)) {
            newUrl = Uri.decode(url);
        } else if ("content".equals(scheme)) {
            try {
                // The url is decoded before parsing; if the lookup throws, newUrl keeps the
                // original url.
                Uri videoUri = Uri.parse(Uri.decode(url));
                newUrl = getFilePath(videoUri);
            } catch (Exception e) {
            }
        }
        return newUrl;
    }


    /**
     * One listener instance serves every callback, so all native events reach the same
     * PlayerEventListener and its player field.
     */
    private void attachListeners() {
        this.mediaPlayer.setOnPreparedListener(listener);
        this.mediaPlayer.setOnBufferingUpdateListener(listener);
        this.mediaPlayer.setOnCompletionListener(listener);
        this.mediaPlayer.setOnSeekCompleteListener(listener);
        this.mediaPlayer.setOnVideoSizeChangedListener(listener);
        this.mediaPlayer.setOnErrorListener(listener);
        this.mediaPlayer.setOnInfoListener(listener);
    }

    @Override
    public void clearAllVideoLimit() {

    }

    @Override
    public long getBufferedPosition() {
        // The multiplication runs in long arithmetic before dividing, so a 200000 ms duration at
        // 25 percent gives 50000 ms; before any buffering update the result is 0.
        return getDuration() * bufferPercent / 100;
    }

    @Override
    public Constants.PlayerState getCurrentPlayState() {
        return playerState;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public VideoTrackInfo getSelectedVideoTrack() {
        // Uses the list from the last getVideoTrackList call and does not fetch the tracks again.
        if (trackList != null && trackList.size() != 0) {
            // The native id is compared with each cached track ID parsed back to an int; an ID
            // that fails to parse becomes -1.
            int currentID = mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO);
            for (VideoTrackInfo info : trackList) {
                String id = info.getTrackID();
                int trackID = -1;
                try {
                    trackID = Integer.parseInt(id);
                } catch (Exception e) {
                }
                if (currentID == trackID) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public String getVideoFormat() {
        // The decoder name comes from the native media info. When that info is null or the name is
        // empty, the unknown-format constant is returned.
        String format = "";
        if (mediaPlayer.getMediaInfo() != null) {
            format = mediaPlayer.getMediaInfo().mVideoDecoder;
        }
        if (TextUtils.isEmpty(format)) {
            format = Constants.VIDEO_FORMAT_UNKNOWN;
        }
        LogEx.d("IjkPlayerImpl", "getVideoFormat:" + format);
        return format;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public ArrayList<VideoTrackInfo> getVideoTrackList() {
        // Keeps only video tracks. The id stored for each track is the format's mIndex as a
        // string, the same number selectVideoTrack later passes to selectTrack.
        ArrayList<VideoTrackInfo> videoList = new ArrayList<>();
        try {
            IjkTrackInfo[] infos = mediaPlayer.getTrackInfo();
            for (int i = 0; i < infos.length; i++) {
                IjkTrackInfo info = infos[i];
                if (IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO == info.getTrackType()) {
                    IjkMediaFormat format = (IjkMediaFormat) info.getFormat();
                    int height = format.mMediaFormat.mHeight;
                    int width = format.mMediaFormat.mWidth;
                    // The long bitrate is narrowed to int to fit VideoTrackInfo.setBitrate.
                    int bitrate = (int) format.mMediaFormat.mBitrate;
                    int id = format.mMediaFormat.mIndex;
                    VideoTrackInfo trackInfo = new VideoTrackInfo();
                    trackInfo.setBitrate(bitrate);
                    trackInfo.setHeight(height);
                    trackInfo.setWidth(width);
                    trackInfo.setTrackID(String.valueOf(id));
                    videoList.add(trackInfo);
                }
            }
        } catch (Exception e) {
        }
        // The cache is replaced on every call, even with an empty list.
        trackList = videoList;
        return videoList;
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
        return mediaPlayer.isPlaying();
    }

    /**
     * Detaches the texture listener so later texture events no longer reach this player.
     */
    public void clearTextureViewListener() {
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
    }

    @Override
    public void limitVideoMaxBitrate(float maxBitrate) {

    }

    @Override
    public void limitVideoMaxSize(int maxWidth, int maxHeight) {

    }

    @Override
    public void prepareSource(PlayerParams playerParams) {
        // A null params object or an empty play url does nothing and leaves playerState unchanged.
        if (playerParams == null || TextUtils.isEmpty(playerParams.getPlayUrl())) {
            return;
        }

        loadTitle(playerParams);
        try {
            // This goes through the Uri overload of setDataSource, so the file and content
            // conversion in toLocalPath is not applied here.
            setDataSource(this.context, Uri.parse(playerParams.getPlayUrl()));
            prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from either call moves to ERROR and reports the open-IO error code to
            // listeners.
            playerState = Constants.PlayerState.ERROR;
            notifyError(PlayerErrorCode.MEDIA_LEGACY_ERROR_OPEN_IO, "", null);
        }
    }

    /**
     * Reattaches the surface kept from the texture callback. It does nothing when attach is false,
     * after release, or when no texture is available.
     */
    public void applyPendingSurface(boolean attach) {
        if (!released && attach && surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void pause() {
        // Each command follows the same order: native call, then the new playerState, then the
        // state listener, then the command listener.
        mediaPlayer.pause();
        playerState = Constants.PlayerState.PAUSED;
        notifyStateChanged(playerState);
        notifyCmd(Constants.PlayCMD.PAUSE);
    }

    @Override
    public void prepareAsync() {
        // PREPARING lasts until the native onPrepared callback arrives.
        mediaPlayer.prepareAsync();
        playerState = Constants.PlayerState.PREPARING;
        notifyStateChanged(playerState);
        notifyCmd(Constants.PlayCMD.OPEN);
    }

    @Override
    public void release() {
        // Repeated calls return here, so the native player and the texture are each released at
        // most once.
        if (released) {
            return;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        // released is set before the native release, so any setSurface call after this passes null
        // instead of a live surface.
        released = true;
        mediaPlayer.release();
        playerState = Constants.PlayerState.END;
        notifyStateChanged(playerState);
        notifyReleased();
        // The listeners are reset last so they still receive END and the released notification.
        resetListeners();
    }

    @Override
    public void reset() {
        // Returns to IDLE; if an onPrepared from earlier preparation arrives now, it returns early
        // without changing state.
        mediaPlayer.reset();
        playerState = Constants.PlayerState.IDLE;
        notifyStateChanged(playerState);
    }

    @Override
    public void seekTo(long msec) {
        // playerState is not changed here; onSeekComplete sets STARTED when the seek finishes.
        mediaPlayer.seekTo(msec);
        notifyCmd(Constants.PlayCMD.SEEK);
    }

    @Override
    public void selectAutoVideoTrack() {

    }

    @Override
    public void selectVideoTrack(VideoTrackInfo info) {
        // A track ID that does not parse, or parses to a negative number, is ignored and no native
        // track change is made.
        String trackID = info.getTrackID();
        int id = -1;
        try {
            id = Integer.parseInt(trackID);
        } catch (Exception e) {
        }
        if (id < 0) {
            return;
        }
        mediaPlayer.selectTrack(id);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri);
        // Only the path part of the uri is stored, so a uri ending in /v/a.mp4?x=1 stores
        // /v/a.mp4.
        playUrl = uri.getPath();
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mediaPlayer.setDataSource(context, uri, headers);
        playUrl = uri.getPath();
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        // The descriptor overloads leave playUrl as it was.
        mediaPlayer.setDataSource(fd);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        mediaPlayer.setDataSource(fd);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // file and content urls are turned into local paths before being handed to the native
        // player, and playUrl keeps the converted form.
        this.playUrl = toLocalPath(path);
        mediaPlayer.setDataSource(this.playUrl);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (!released) {
            mediaPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        this.mediaPlayer.setLooping(looping);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void setPlayerParams(PlayerParams params) {
        // The base class receives the params first, even when they are null; the options below
        // then override the constructor defaults.
        super.setPlayerParams(params);
        if (params == null) {
            return;
        }
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", params.getProbeSize());
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", params.getAnalyzeDuration());
        // Boolean params become the 1 or 0 values the native options expect.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", params.shouldFlushPackets() ? 1 : 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeframecount", params.getAnalyzeFrameCount());
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", params.shouldPacketBuffering() ? 1 : 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", params.frameDropCount());
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "firstframeloadcount", params.firstFrameLoadCount());
        // The skip_loop_filter codec option and, below, the timeout come straight from the params,
        // replacing the constructor values.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", params.getSkipLoopFilter());
        //设置超时服务,单位:微妙
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", params.getTimeout());
    }

    @Override
    public void setProxy(Map<String, String> header) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setSilence(boolean isSilenced) {
        // Unsilencing sets both channels to 1.0, so a level set earlier through setVolume is not
        // restored.
        if (isSilenced) {
            mediaPlayer.setVolume(0.0f, 0.0f);
        } else {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public void setSpeed(float speed) {
        mediaPlayer.setSpeed(speed);
    }

    @Override
    public void setSurface(Surface surface) {
        // After release, the given surface is ignored and null is passed instead.
        if (!released) {
            mediaPlayer.setSurface(surface);
        } else {
            mediaPlayer.setSurface(null);
        }
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        // The holder is bound when the surface is created and again on every change; destroying it
        // takes no action.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setDisplay(holder);
                surfaceReady = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        // The view is kept so clearTextureViewListener can detach the listener later.
        this.textureView = textureView;
        this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                IjkMediaPlayerImpl.this.surfaceTexture = surfaceTexture;
                // A new Surface is wrapped around every available texture and kept so
                // applyPendingSurface can reattach it; it is freed when the texture is destroyed.
                surface = new Surface(surfaceTexture);
                // setSurface applies the released guard, so a texture that arrives after release
                // is not attached.
                setSurface(surface);
                surfaceReady = true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The field is cleared and the native player detached before the old surface is
                // released, so the player never holds a released surface.
                Surface old = surface;
                surface = null;
                setSurface(null);
                if (old != null) {
                    old.release();
                }
                // The view releases the texture it destroys.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    @Override
    public void setVolume(float volume) {
        // The same level goes to both channels.
        this.mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void start() {
        // State becomes STARTED right away; the rendering-start and buffering callbacks can move
        // it again afterward.
        this.mediaPlayer.start();
        playerState = Constants.PlayerState.STARTED;
        notifyStateChanged(playerState);
        notifyCmd(Constants.PlayCMD.START);
    }

    @Override
    public void stop() {
        this.mediaPlayer.stop();
        // Stopping is reported as PAUSED, and the traffic statistics are reset after listeners are
        // notified.
        playerState = Constants.PlayerState.PAUSED;
        notifyStateChanged(playerState);
        notifyCmd(Constants.PlayCMD.STOP);
        resetTrafficStat();
    }

    /**
     * One object handles every native callback and updates the outer player's state through its
     * player field; each handler checks that field for null first.
     */
    final class PlayerEventListener implements
            IMediaPlayer.OnBufferingUpdateListener,
            IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnInfoListener,
            IMediaPlayer.OnPreparedListener,
            IMediaPlayer.OnSeekCompleteListener,
            IMediaPlayer.OnVideoSizeChangedListener {
        public final IjkMediaPlayerImpl player;

        public PlayerEventListener(IjkMediaPlayerImpl player) {
            this.player = player;
        }

        /**
         * Builds the log text for onInfo; codes not listed get the suffix ", UNKNOWN".
         */
        private String describeInfo(int what, int extra) {
            String infoDesc = "onInfo Callback, what=" + what + ", extra=" + extra;
            String str;
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    str = ", MEDIA_INFO_VIDEO_RENDERING_START";
                    break;
                case 4:
                    str = ", MEDIA_INFO_VIDEO_RENDERED_READY";
                    break;
                case 10001:
                    str = ", MEDIA_INFO_VIDEO_ROTATION_CHANGED";
                    break;
                case 10002:
                    str = ", MEDIA_INFO_AUDIO_RENDERING_START";
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_DECODED_START:
                    str = ", MEDIA_INFO_AUDIO_DECODED_START";
                    break;
                case 10004:
                    str = ", MEDIA_INFO_VIDEO_DECODED_START";
                    break;
                case 10005:
                    str = ", MEDIA_INFO_OPEN_INPUT";
                    break;
                case 10006:
                    str = ", MEDIA_INFO_FIND_STREAM_INFO";
                    break;
                case 10007:
                    str = ", MEDIA_INFO_COMPONENT_OPEN";
                    break;
                case 10101:
                    str = ", MEDIA_INFO_MEDIA_TRACK_INFO_HINT";
                    break;
                default:
                    str = ", UNKNOWN";
                    break;
            }
            return infoDesc + str;
        }

        // Checks bit 1 of the track info hint
        private boolean hasFlag(int value) {
            // Tests bit 1, so an extra of 3 (binary 11) gives true and an extra of 1 gives false.
            return (value & (2)) != 0;
        }

        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            if (player != null) {
                // The percentage is stored before being forwarded so getBufferedPosition sees the
                // same value the listeners do.
                bufferPercent = percent;
                player.notifyBufferingUpdate(percent);
                player.notifyBufferingUpdateListener(percent);
            }
        }

        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if (player != null) {
                // Listeners are told of completion even in ERROR; only the state change is skipped
                // in that case.
                player.notifyCompletion();
                if (player.playerState == PlayerState.ERROR) {
                    return;
                }
                player.playerState = PlayerState.PLAYBACK_COMPLETED;
                player.notifyStateChanged(player.playerState);
            }
        }

        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra, boolean isVivoErrorCode, String errorMsg) {
            LogEx.e("IjkPlayerImpl", "onError called");
            LogEx.e("IjkPlayerImpl", "ErrorCode\uff1a " + what + ";  extra: " + extra);
            if (player != null) {
                // An error with what equal to -10001 is still reported but does not move the
                // player into ERROR.
                if (what != -10001) {
                    player.playerState = PlayerState.ERROR;
                    player.notifyStateChanged(player.playerState);
                }
                // The same map, holding the error-code flag and the message, goes to both the
                // error notification and the error listener.
                Map extraMap = new HashMap();
                extraMap.put(Constants.PARAMS_IS_VIVO_ERROR_CODE, isVivoErrorCode);
                extraMap.put(Constants.PARAMS_ERROR_MSG, errorMsg);
                // extra is checked before what, so what 100 with extra -110 maps to the timed-out
                // code rather than server-died.
                int errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_UNKNOWN;
                if (extra == -110) {
                    errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_TIMED_OUT;
                } else if (extra == -1010) {
                    errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_UNSUPPORTED;
                } else if (extra == -1007) {
                    errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_MALFORMED;
                } else if (extra == IMediaPlayer.MEDIA_ERROR_IO) {
                    errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_IO;
                } else if (what == 100) {
                    errorCode = PlayerErrorCode.MEDIA_LEGACY_ERROR_SERVER_DIED;
                }
                LogEx.e("IjkPlayerImpl", "internal onError called, errorCode = " + errorCode);
                player.notifyError(errorCode, "", extraMap);
                // Returns true only when a registered error listener handles the error; otherwise
                // the native player receives false.
                if (player.notifyErrorListener(what, extra, extraMap)) {
                    return true;
                }
            }
            return false;
        }

        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            LogEx.w("IjkPlayerImpl", describeInfo(what, extra));
            if (player != null) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_UNKNOWN:
                        LogEx.i("IjkPlayerImpl", "MEDIA_INFO_UNKNOWN");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // Rendering start sets STARTED, while info code 4 below sets
                        // RENDER_STARTED.
                        player.playerState = PlayerState.STARTED;
                        player.notifyStateChanged(player.playerState);
                        break;
                    case 4: // video rendered ready
                        player.playerState = PlayerState.RENDER_STARTED;
                        player.notifyStateChanged(player.playerState);
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        LogEx.e("IjkPlayerImpl", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        LogEx.i("IjkPlayerImpl", "MEDIA_INFO_BUFFERING_START");
                        // The state is set before the buffering report starts, and listeners are
                        // notified after it.
                        player.playerState = PlayerState.BUFFERING_START;
                        startBufferingReport();
                        player.notifyStateChanged(player.playerState);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        LogEx.i("IjkPlayerImpl", "MEDIA_INFO_BUFFERING_END");
                        // Listeners see two changes in a row, BUFFERING_END and then STARTED, and
                        // the player stays in STARTED.
                        player.playerState = PlayerState.BUFFERING_END;
                        endBufferingReport();
                        player.notifyStateChanged(player.playerState);
                        player.playerState = PlayerState.STARTED;
                        player.notifyStateChanged(player.playerState);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        LogEx.w("IjkPlayerImpl", "MEDIA_INFO_BAD_INTERLEAVING");
                        break;
                    case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        LogEx.w("IjkPlayerImpl", "MEDIA_INFO_NOT_SEEKABLE");
                        break;
                    case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        LogEx.i("IjkPlayerImpl", "MEDIA_INFO_METADATA_UPDATE");
                        break;
                    default:
                        // Audio decoding start marks RENDER_STARTED only when the last 10101 hint
                        // lacks bit 1. Because lastInfoExtra begins at 0, it always marks before
                        // any hint arrives, and a hint with extra 2 suppresses it.
                        if (what == IMediaPlayer.MEDIA_INFO_AUDIO_DECODED_START) {
                            if (!hasFlag(lastInfoExtra)) {
                                player.playerState = PlayerState.RENDER_STARTED;
                                player.notifyStateChanged(player.playerState);
                            }
                        } else if (what == 10101) { // media track info hint
                            lastInfoExtra = extra;
                        }
                        break;
                }
                // Whatever the state handling did, the info listener decides the return value
                // given back to the native player.
                if (player.notifyInfoListener(what, extra)) {
                    return true;
                }
            }
            return false;
        }

        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (player != null) {
                // Listeners hear of preparation first. The state then stays as it is for ERROR,
                // IDLE or STARTED, and otherwise becomes PREPARED.
                player.notifyPrepared();
                if (PlayerState.ERROR == player.playerState || PlayerState.IDLE == player.playerState ||
                        PlayerState.STARTED == player.playerState) {
                    return;
                }

                if (PlayerState.STARTED != player.playerState) {
                    player.playerState = PlayerState.PREPARED;
                    player.notifyStateChanged(player.playerState);
                }
                // Auto-start happens only here, which is why start-on-prepared is set to 0 in the
                // constructor.
                if (player.playWhenReady) {
                    player.start();
                }
            }
        }

        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            if (player != null) {
                // STARTED is set after every completed seek, whatever the state was before the
                // seek.
                player.notifySeekComplete();
                player.playerState = PlayerState.STARTED;
                player.notifyStateChanged(player.playerState);
            }
        }

        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            if (player != null) {
                // Pixel aspect ratio is sarNum/sarDen, for example 4/3 gives about 1.333. If
                // either part is 0 it falls back to 1, which also avoids dividing by zero.
                float par = (sarDen != 0 && sarNum != 0) ? ((float)sarNum) / sarDen : 1;
                // The new size goes to three receivers in turn; the view listener also gets 0 as
                // its third argument and the computed pixel aspect ratio.
                player.notifyVideoSizeChangedListener(width, height);
                notifyPlayingVideoSizeChanged(width, height);
                if (player.playerViewListener != null) {
                    player.playerViewListener.onVideoSizeChanged(width, height, 0, par);
                }
            }
        }
    }
}
