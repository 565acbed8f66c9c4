/*
 * Shared base for the player implementations: it keeps callback wiring, URL handling,
 * buffering-speed sampling and default answers, and leaves loading to the subclass's
 * prepareSource. There are two callback channels. The single setOn*Listener callbacks are held
 * weakly and called at once on the caller's thread. The IPlayerListener set gets each event posted
 * to the main-looper handler. openPlay records the container format and may resolve a redirect
 * first; it then calls prepareSource and starts a sampler that reruns itself each second while
 * trafficStatting is true. notifyCmd(OPEN) stamps openTime, which the next STARTED state turns
 * into a load time.
 */
package com.vivo.playersdk.player.base;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.common.PlayerErrorCode;
import com.vivo.playersdk.common.UrlRedirectUtil;
import com.vivo.playersdk.common.ProxyConfig;
import com.vivo.playersdk.common.TrafficStatsMonitor;
import com.vivo.playersdk.control.MediaReportControl;
import com.vivo.playersdk.model.MediaTrackInfo;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.impl.ExoPlayerImpl;
import com.vivo.playersdk.report.MediaLoadingInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Subclasses supply prepareSource plus the IMediaPlayer methods not defined here, and report
 * events back through the notify* methods.
 */
public abstract class BasePlayerImpl implements IMediaPlayer {
    private static final String TAG = "BasePlayerImpl";
    protected String title = "";
    protected String playUrl="";
    /**
     * Weak references keep the player from holding listeners alive; a caller that drops its only
     * strong reference stops getting these callbacks without any error.
     */
    private WeakReference<OnPreparedListener> preparedListener;
    private WeakReference<OnCompletionListener> completionListener;
    private WeakReference<OnBufferingUpdateListener> bufferingUpdateListener;
    private WeakReference<OnSeekCompleteListener> seekCompleteListener;
    private WeakReference<OnVideoSizeChangedListener> videoSizeChangedListener;

    private WeakReference<OnErrorListener> errorListener;
    private WeakReference<OnInfoListener> infoListener;

    public PlayerViewListener playerViewListener;

    /**
     * Bound to the main looper, so every IPlayerListener callback and every speed sample runs on
     * the main thread, whichever thread raised the event.
     */
    private Handler mainHandler;
    /**
     * Zero means no load-time measurement is pending; notifyCmd(OPEN) sets it and the first
     * STARTED afterwards clears it.
     */
    private long openTime = 0;

    /**
     * Keeps its previous value when openPlay gets a URL that is empty or has no dot.
     */
    private String containerFormat = "unknown";

    /**
     * Zero means no baseline yet, so the next sample only seeds it.
     */
    private long lastTrafficBytes=0;
    /**
     * True while a sampling loop is scheduled; it is cleared on pause, completion, release and
     * unhandled errors, and the loop stops at its next run.
     */
    private boolean trafficStatting =false;
    private boolean trafficStatEnabled =false;
    private long recentBufferingSpeed = 0;

    private final Runnable speedRunnable =new Runnable() {
        @Override
        public void run() {
            updateBufferingSpeed();
        }
    };
    private TrafficStatsMonitor trafficStats;
    protected MediaReportControl reportControl;
    public ProxyConfig proxyConfig;
    /**
     * Iteration works on a snapshot, so listeners can be added or removed during dispatch without
     * an exception; adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<IPlayerListener> listeners = new CopyOnWriteArraySet<>();

    public BasePlayerImpl(Context context){
        mainHandler = new Handler(context.getMainLooper());
        trafficStats = new TrafficStatsMonitor(context);
        proxyConfig= new ProxyConfig();
        reportControl = new MediaReportControl();
    }

    /**
     * Takes everything after the last dot anywhere in the string, so ".../video.mp4" gives "mp4".
     */
    private void parseContainerFormat(String url){
        if(!TextUtils.isEmpty(url)){
            int index = url.lastIndexOf(".");
            if(index != -1){
                containerFormat =url.substring(index+1);
            }
        }
    }

    /**
     * 子类实现的资源准备方法，无返回值
     */
    protected abstract void prepareSource(PlayerParams param);

    public void setPlayerViewListener(PlayerViewListener playerViewListener) {
        this.playerViewListener = playerViewListener;
    }

    public interface PlayerViewListener{
        void onVideoSizeChanged(int width, int height, int sarNum, float sarDen);
    }

    /**
     * Clearing a WeakReference empties it but keeps the field non-null, so the notify* methods
     * quietly do nothing afterwards. Runnables already posted still hold their listener and will
     * run.
     */
    public void resetListeners(){
        LogEx.i(TAG,"resetListeners called");
        if (preparedListener!= null) {
            preparedListener.clear();
        }
        if (completionListener!= null) {
            completionListener.clear();
        }
        if (bufferingUpdateListener!= null) {
            bufferingUpdateListener.clear();
        }
        if (seekCompleteListener!= null) {
            seekCompleteListener.clear();
        }
        if (videoSizeChangedListener!= null) {
            videoSizeChangedListener.clear();
        }
        if (errorListener!= null) {
            errorListener.clear();
        }
        if (infoListener!= null) {
            infoListener.clear();
        }
        playerViewListener =null;
        listeners.clear();
    }

    /**
     * 从参数中读取标题，标题为空时使用播放地址
     */
    protected void loadTitle(PlayerParams playerParams){
        // A null argument leaves the current title unchanged.
        if(playerParams != null){
            title = playerParams.getTitle();
            if(TextUtils.isEmpty(title)){
                title = playerParams.getPlayUrl();
            }
        }
    }

    @Override
    public void openPlay(PlayerParams param){
        parseContainerFormat(param.getPlayUrl());
        trafficStatEnabled = param.isOpenTrafficStat();
        if(param.isSupportUrlRedirect()){
            UrlRedirectUtil urlRedirectUtil = new UrlRedirectUtil(new UrlRedirectUtil.UrlRedirectListener() {
                @Override
                public void onUrlRedirected(String redirectedUrl) {
                    if (!TextUtils.isEmpty(redirectedUrl)) {
                        //提交新地址
                        param.setPlayUrl(redirectedUrl);
                        // The container format was parsed from the original URL in openPlay, not
                        // from this redirected one.
                        prepareSource(param);
                        startSpeedUpdates();
                    } else {
                        // The error codes depend on the concrete type: ExoPlayerImpl reports a
                        // source error with a redirect-specific extra, and other players report
                        // the legacy open-IO code in both slots.
                        if(BasePlayerImpl.this instanceof ExoPlayerImpl){
                            notifyError(PlayerErrorCode.MEDIA_SOURCE_ERROR_SERVER_URL_REDIRECT,"UrlRedirect Fail",null);
                            notifyErrorListener(PlayerErrorCode.MEDIA_SOURCE_ERROR, PlayerErrorCode.MEDIA_SOURCE_ERROR_SERVER_URL_REDIRECT,null);
                        }else {
                            notifyError(PlayerErrorCode.MEDIA_LEGACY_ERROR_OPEN_IO,"UrlRedirect Fail",null);
                            notifyErrorListener(PlayerErrorCode.MEDIA_LEGACY_ERROR_OPEN_IO, PlayerErrorCode.MEDIA_LEGACY_ERROR_OPEN_IO,null);
                        }
                    }
                }
            }, proxyConfig);
            urlRedirectUtil.redirect(param.getPlayUrl());
            return;
        }
        prepareSource(param);
        startSpeedUpdates();
    }

    /**
     * Only clears the flag; lastTrafficBytes keeps its value.
     */
    protected void resetTrafficStat(){
        LogEx.d(TAG,"resetIsTrafficStaticing");
        trafficStatting = false;
    }

    protected void startSpeedUpdates() {
        // The flag guard stops a second loop from starting. Removing before posting leaves exactly
        // one pending runnable, and the first sample runs without the one-second delay.
        if (!trafficStatting && trafficStatEnabled) { // 标志位检查
            mainHandler.removeCallbacks(speedRunnable); // 移除残留回调
            mainHandler.post(speedRunnable);
            trafficStatting = true; // 标记为活动状态
        }
    }

    /**
     * The first sample only seeds lastTrafficBytes, since with lastTrafficBytes at 0 the delta
     * would be the whole running total; neither listeners nor getRecentBufferingSpeed see it.
     * Example: totals 5,000,000 then 5,250,000 one second apart report 250000 B/s.
     */
    private void updateBufferingSpeed() {
        long currentBytes = trafficStats.getTotalBytes();
        if(lastTrafficBytes >0){
            // The 1000 ms spacing below lets the raw byte delta stand for bytes per second.
            recentBufferingSpeed = (currentBytes - lastTrafficBytes);
            LogEx.d(TAG,"buffering speed: "+recentBufferingSpeed+"B/s");
            for (final IPlayerListener listener : listeners) {
                // Each posted runnable captures this sample's value, so a later sample cannot
                // change what it delivers.
                final long speed = recentBufferingSpeed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBufferingSpeedUpdate(speed);
                    }
                });
            }
        }

        lastTrafficBytes = currentBytes; // 更新总流量值

        // 继续调度下一次采样
        mainHandler.removeCallbacks(speedRunnable);
        if (trafficStatting) {
            mainHandler.postDelayed(speedRunnable, 1000);
        }
    }
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        videoSizeChangedListener = new WeakReference<>(onVideoSizeChangedListener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        bufferingUpdateListener = new WeakReference<>(onBufferingUpdateListener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        preparedListener = new WeakReference<>(onPreparedListener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        seekCompleteListener = new WeakReference<>(onSeekCompleteListener);
    }

    /**
     * Stamping openTime on OPEN lets notifyStateChanged measure load time up to the first STARTED.
     */
    protected void notifyCmd(Constants.PlayCMD cmd) {
        if(Constants.PlayCMD.OPEN == cmd) {
            openTime = System.currentTimeMillis();
        }
        for (final IPlayerListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCmd(cmd);
                }
            });
        }
    }

    /**
     * Unlike the IPlayerListener dispatch, the notify* methods for these single listeners call
     * straight on the current thread and return nothing when the listener is unset or collected.
     */
    public final void notifyPrepared() {
        if (preparedListener != null) {
            final OnPreparedListener listener = preparedListener.get();
            if (listener != null) {
                listener.onPrepared(this);
            }
        }
    }

    public final void notifySeekComplete() {
        if (seekCompleteListener != null) {
            final OnSeekCompleteListener listener = seekCompleteListener.get();
            if (listener != null) {
                listener.onSeekComplete(this);
            }
        }
    }

    public final void notifyCompletion() {
        if (completionListener != null) {
            final OnCompletionListener listener = completionListener.get();
            if (listener != null) {
                listener.onCompletion(this);
            }
        }
        // Stops the speed loop at its next sample.
        trafficStatting = false;
    }

    public final void notifyVideoSizeChangedListener(int width, int height) {
        if (videoSizeChangedListener != null) {
            final OnVideoSizeChangedListener listener = videoSizeChangedListener.get();
            if (listener != null) {
                listener.onVideoSizeChanged(this, width, height);
            }
        }
    }

    public final void notifyBufferingUpdateListener(int percent) {
        if (bufferingUpdateListener != null) {
            final OnBufferingUpdateListener listener = bufferingUpdateListener.get();
            if (listener != null) {
                listener.onBufferingUpdate(this, percent);
            }
        }
    }

    /**
     * Returns the listener's answer. Only when no listener is present does it stop speed sampling
     * and return false.
     */
    public final boolean notifyErrorListener(final int what, final int extra, Map<String, Object> param) {
        if (errorListener != null) {
            final OnErrorListener listener = errorListener.get();
            if (listener != null) {
                return listener.onError(this, what, extra, param);
            }
        }
        trafficStatting = false;
        return false;
    }

    public void notifyError(final int code, final String msg, final Map<String, Object> param) {
        LogEx.d(TAG, "onError,errorCode:" + code+",errorMsg:"+msg);
        // An exception from a subclass getter is logged so that the listeners below are still
        // notified.
        try {
            // 读取时长与格式，结果未使用
            getDuration();
            getVideoFormat();
        } catch (Exception e) {
            LogEx.e(TAG,"report play error wrong",e);
        }
        for (final IPlayerListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(code, msg, param);
                }
            });
        }
    }

    public void notifyStateChanged(final Constants.PlayerState state) {
        LogEx.d(TAG, "onStateChanged:" + state);
        // The first STARTED after OPEN is replaced for listeners by BEGIN_PLAY, posted after
        // REPORT_PALY_BEGIN_DELAY, and returns early without starting sampling. Example: OPEN at
        // 1000 ms and STARTED at 3500 ms log a load time of 2500. Later STARTED states take the
        // plain branch.
        if (Constants.PlayerState.STARTED == state && openTime != 0) {
            for (final IPlayerListener listener : listeners) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(Constants.PlayerState.BEGIN_PLAY);
                    }
                }, Constants.REPORT_PALY_BEGIN_DELAY);
            }
            long loadTime = System.currentTimeMillis() - openTime;
            // Loads of 30 seconds or more are not logged; the duration shown is getDuration
            // divided by 1000.
            if (loadTime < 30000) {
                try {
                    LogEx.d(TAG, "load time：" + loadTime + ", duration：" + (int) (getDuration() / 1000) + ", format：" + getVideoFormat());
                } catch (Exception e) {
                    LogEx.e(TAG,"report play begin wrong",e);
                }
            }
            // Clearing openTime makes any further STARTED go through the normal branch.
            openTime = 0;
            return;
        } else if (state == Constants.PlayerState.STARTED) {
            startSpeedUpdates();
        } else if (state == Constants.PlayerState.PAUSED) {
            // Dropping the pending sample stops the loop at once; PAUSED is still passed on to
            // listeners below.
            mainHandler.removeCallbacks(speedRunnable);
            resetTrafficStat();
        }
        for (final IPlayerListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(state);
                }
            });
        }
    }

    public void notifyBufferingUpdate(final int percent) {
        LogEx.d(TAG, "onBufferingUpdate,percent:" + percent);
        for (final IPlayerListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBufferingUpdate(percent);
                }
            });
        }
    }

    public void notifyTrackChanged(final int trackIndex) {
        LogEx.d(TAG, "onTrackChanged");
        for (final IPlayerListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTrackChanged(trackIndex);
                }
            });
        }
    }

    protected void notifyReleased() {
        LogEx.d(TAG, "onReleased");
        for (final IPlayerListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReleased();
                }
            });
        }
        // Stops the speed loop at its next sample.
        trafficStatting = false;
    }

    public void notifyPlayingVideoSizeChanged(final int width, final int height) {
        LogEx.d(TAG, "onPlayingVideoSizeChanged,width:" + width + ",height:" + height);
        for (final IPlayerListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoSizeChanged(width, height);
                }
            });
        }
    }

    /**
     * Returns false when the listener is unset or collected.
     */
    public final boolean notifyInfoListener(final int what, final int extra) {
        if (infoListener != null) {
            final OnInfoListener listener = infoListener.get();
            if (listener != null) {
                return listener.onInfo(this, what, extra);
            }
        }
        return false;
    }

    @Override
    public void setOnInfoListener(final OnInfoListener onInfoListener) {
        this.infoListener = new WeakReference<>(onInfoListener);
    }

    @Override
    public void setOnErrorListener(final OnErrorListener onErrorListener) {
        this.errorListener = new WeakReference<>(onErrorListener);
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener onCompletionListener) {
        this.completionListener = new WeakReference<>(onCompletionListener);
    }

    /**
     * The defaults from here down are no-ops or fixed answers that subclasses override where they
     * support the feature.
     */
    @Override
    public void clearCachedPosition(){
    }

    @Override
    public void setProxy(Map<String, String> map) {
        proxyConfig.setProxy(map);
    }

    @Override
    public int getSelectedMediaTrack(int mediaType){
        return Constants.MEDIA_TRACK_INVALID;
    }

    @Override
    public int getMediaTrackCount(int mediaType){
        return 0;
    }

    @Override
    public String getAudioFormat() {
        return "unknown";
    }

    @Override
    public String getVideoFormat() {
        return Constants.VIDEO_FORMAT_UNKNOWN;
    }

    @Override
    public String getPlayingVideoTitle(){
        return title;
    }

    /**
     * Returns null, not an empty map, so callers must check for null.
     */
    @Override
    public HashMap<Integer, MediaTrackInfo> getMediaTrackMap(int mediaType){
        return null;
    }

    @Override
    public String getMediaFormat(int mediaType, int id){
        return null;
    }

    @Override
    public void addPlayListener(final IPlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePlayListener(IPlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void selectMediaTrack(int mediaType, int selectId){
    }

    @Override
    public String getContainerFormat() {
        return containerFormat;
    }

    @Override
    public long getCachedPosition() {
        return 0;
    }

    @Override
    public int getCurrentBufferedPercent() {
        return 0;
    }

    /**
     * Stays 0 until a second sample, and keeps its last value after sampling stops.
     */
    @Override
    public long getRecentBufferingSpeed() {
        return recentBufferingSpeed;
    }

    @Override
    public void setSuperResolutionEnable(boolean isEnable){
    }

    @Override
    public MediaLoadingInfo getLoadingInfo() {
        // The constructor always sets reportControl; this check matters only if a subclass
        // replaces it.
        if(reportControl != null) {
            return reportControl.loadingInfo();
        }
        return null;
    }

    @Override
    public boolean isAllowContinueBuffering(){
        return true;
    }
    @Override
    public void setAllowContinueBuffering(boolean allowContinueBuffering){
    }

    /**
     * These delegate to reportControl to mark the start and end of a buffering interval.
     */
    public final void startBufferingReport(){
        if(reportControl != null) {
            reportControl.markBufferingStart();
        }
    }
    public final void endBufferingReport(){
        if(reportControl != null) {
            reportControl.markBufferingEnd();
        }
    }

    @Override
    public void setExtractorDataSource(Context context, Uri uri) {
    }

    @Override
    public void setSuspendBuffering(boolean suspend){
    }

    @Override
    public boolean getSuspendBuffering(){
        return false;
    }

    @Override
    public void setSpeed(float speed){
    }

    @Override
    public void setPlayerParams(PlayerParams param){
    }

    @Override
    public void setPreloadMode(int mode){
    }

    /**
     * setPreloadMode does nothing here, so this default answer is the long-period mode whatever
     * was set.
     */
    @Override
    public int getPreloadMode(){
        return PRELOAD_MODE_DEFAULT;
    }
    @Override
    public void setCompensationFrameLevel(int frameLevel){
    }
}
