package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (ffmpeg-based native engine): no decoding or rendering.
 * prepareAsync opens the data source on a worker thread (a file, a content/resource uri, an
 * http(s) url or a descriptor) and reads its duration and size with MediaMetadataRetriever; then,
 * on the main looper, it reports prepared, or an IO error when the source can't be opened. While
 * playing the position runs with the clock at the set speed; seek, completion and looping follow
 * it. Options are kept; "start-on-prepared" (default 1) is honoured.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> playerOptions = new HashMap<>();
    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            checkCompletion();
        }
    };

    private OnPreparedListener onPreparedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private Context context;
    private Uri uri;
    private String path;
    private Map<String, String> headers;
    private FileDescriptor fd;

    /** Bumped by reset/release, so a prepare still in flight for an older source is dropped. */
    private int generation;
    private boolean prepared;
    private boolean playing;
    private boolean firstFrameReported;
    private boolean looping;
    private float speed = 1.0f;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private long bitrate;
    private long basePositionMs;
    private long baseClockMs;
    private MediaInfo mediaInfo;
    private int selectedVideoTrack = -1;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private int audioStreamType;
    private boolean screenOnWhilePlaying;
    private int wakeMode;

    /**
     * Options outside OPT_CATEGORY_PLAYER are dropped, and only "start-on-prepared" is ever read
     * back; ijkplayer passes every category on to its native engine.
     */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.context = context;
        this.uri = uri;
        this.headers = headers;
    }

    public void setDataSource(FileDescriptor fd) throws IOException {
        this.fd = fd;
    }

    public void prepareAsync() {
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    openSource();
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final String openError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation) {
                            onSourceOpened(openError);
                        }
                    }
                });
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    /** Opens the source (throws when it can't be read) and reads its duration and size. */
    private void openSource() throws IOException {
        // Media the retriever can't parse still prepares here with duration, size and bitrate 0,
        // and with no end its position grows without limit; ijkplayer reports an error for such a
        // source instead.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri != null ? uri.getScheme() : (path != null ? Uri.parse(path).getScheme() : null);
            String location = uri != null ? uri.toString() : path;
            if (fd != null) {
                if (!fd.valid()) {
                    throw new IOException("invalid file descriptor");
                }
                retriever.setDataSource(fd);
            } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                connection.getInputStream().close();
                connection.disconnect();
                retriever.setDataSource(location, headers != null ? headers : new HashMap<String, String>());
            } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                String filePath = scheme == null ? location : Uri.parse(location).getPath();
                new FileInputStream(new File(filePath)).close();
                retriever.setDataSource(filePath);
            } else {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                in.close();
                retriever.setDataSource(context, uri);
            }
            duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            bitrate = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } catch (RuntimeException e) {
            // The retriever could not read the media: it opens, but its length and size stay unknown.
        } finally {
            retriever.release();
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void onSourceOpened(String error) {
        if (error != null) {
            boolean handled = onErrorListener != null
                    && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO, false, error);
            if (!handled && onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
            return;
        }
        prepared = true;
        mediaInfo = new MediaInfo();
        selectedVideoTrack = videoWidth > 0 ? 0 : -1;
        if (videoWidth > 0 && onVideoSizeChangedListener != null) {
            // The sample aspect ratio is always given as 1:1, whatever the stream's own ratio.
            onVideoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
        }
        // Buffering is reported complete at once, as nothing is streamed; ijkplayer reports the
        // buffered percentage as it grows.
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        Long startOnPrepared = playerOptions.get("start-on-prepared");
        if (startOnPrepared == null || startOnPrepared != 0) {
            start();
        }
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && basePositionMs >= duration) {
            basePositionMs = 0;
        }
        baseClockMs = SystemClock.elapsedRealtime();
        playing = true;
        scheduleCompletion();
        // Rendering start is posted on the first start after a prepare, not when a frame is drawn,
        // since nothing is decoded.
        if (!firstFrameReported) {
            firstFrameReported = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playing && onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        basePositionMs = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completionCheck);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    /**
     * The position moves at once and onSeekComplete is only posted; ijkplayer seeks in the engine
     * and reports when that is done.
     */
    public void seekTo(long msec) {
        long target = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        basePositionMs = target;
        baseClockMs = SystemClock.elapsedRealtime();
        if (!prepared) {
            return;
        }
        scheduleCompletion();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void reset() {
        stop();
        generation++;
        context = null;
        uri = null;
        path = null;
        headers = null;
        fd = null;
        firstFrameReported = false;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        bitrate = 0;
        basePositionMs = 0;
        mediaInfo = null;
        selectedVideoTrack = -1;
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onBufferingUpdateListener = null;
        onCompletionListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        surface = null;
        surfaceHolder = null;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionCheck);
        if (playing && duration > 0) {
            long remaining = (long) Math.ceil((duration - getCurrentPosition()) / speed);
            handler.postDelayed(completionCheck, Math.max(0, remaining));
        }
    }

    private void checkCompletion() {
        if (!playing) {
            return;
        }
        if (getCurrentPosition() < duration) {
            scheduleCompletion();
            return;
        }
        if (looping) {
            basePositionMs = 0;
            baseClockMs = SystemClock.elapsedRealtime();
            scheduleCompletion();
            return;
        }
        basePositionMs = duration;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    public long getCurrentPosition() {
        if (!playing) {
            return basePositionMs;
        }
        long position = basePositionMs + (long) ((SystemClock.elapsedRealtime() - baseClockMs) * speed);
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        basePositionMs = getCurrentPosition();
        baseClockMs = SystemClock.elapsedRealtime();
        this.speed = speed;
        scheduleCompletion();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** One video track (index 0) when the source has a picture. */
    public IjkTrackInfo[] getTrackInfo() {
        if (!prepared || videoWidth <= 0) {
            return new IjkTrackInfo[0];
        }
        IjkMediaMeta.IjkStreamMeta meta = new IjkMediaMeta.IjkStreamMeta(0);
        meta.mWidth = videoWidth;
        meta.mHeight = videoHeight;
        meta.mBitrate = bitrate;
        return new IjkTrackInfo[]{new IjkTrackInfo(IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO, meta)};
    }

    public int getSelectedTrack(int trackType) {
        return trackType == IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO ? selectedVideoTrack : -1;
    }

    /**
     * Only video track 0 can be chosen; other indices are ignored without error.
     */
    public void selectTrack(int track) {
        if (track == 0 && videoWidth > 0) {
            selectedVideoTrack = track;
        }
    }

    /**
     * Surface, display, volume, stream type, screen-on and wake mode are only stored: nothing is
     * drawn or heard, and no wake lock is taken as ijkplayer does.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setDisplay(SurfaceHolder sh) {
        this.surfaceHolder = sh;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public void setAudioStreamType(int streamType) {
        this.audioStreamType = streamType;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.screenOnWhilePlaying = screenOn;
    }

    public void setWakeMode(Context context, int mode) {
        this.wakeMode = mode;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
