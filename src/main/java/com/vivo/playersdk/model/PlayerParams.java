/*
 * Carries the settings for one playback: URL, title and bookmark, feature flags, a preload mode,
 * and decoder tuning values. The single-URL constructor, and the no-argument constructor through
 * it, fill in the tuning values via initFFmpegOption. The three-argument constructor leaves those
 * values at zero or false. Apart from setPreloadMode, the setters store what they are given
 * without checks.
 */
package com.vivo.playersdk.model;

import java.io.Serializable;

public class PlayerParams implements Serializable {

    /**
     * The default equals PRELOAD_MODE_LONG_PERIOD; accepted modes run from 0 to 2.
     */
    public static final int PRELOAD_MODE_DEFAULT = 2;
    public static final int PRELOAD_MODE_SHORT_PERIOD = 0;
    public static final int PRELOAD_MODE_MEDIUM_PERIOD = 1;
    public static final int PRELOAD_MODE_LONG_PERIOD = 2;

    private static final long serialVersionUID = 1L;

    private long mProbeSize;
    private long mAnalyzeDuration;
    private boolean mShouldFlushPackets;
    private boolean mShouldPacketBuffering;
    private int mFrameDropCount;
    private int mFirstFrameLoadCount;
    private int mAnalyzeFrameCount;
    private int mSkipLoopFilter;
    /**
     * Stored as seconds multiplied by 1,000,000, which is how setTimeout writes it.
     */
    private long mTimeout;
    private int bookmarkPoint;
    private String playUrl;

    private String title;

    /**
     * These flags start false and change only through their setters.
     */
    private boolean supportUrlRedirect = false;
    private boolean openTrafficStat = false;
    private boolean cacheMedia = false;
    private boolean disableProxy = false;
    private boolean useCustomLoadControl = false;

    private int preloadMode = PRELOAD_MODE_DEFAULT;

    public PlayerParams(String playUrl) {
        // The title defaults to the URL and the bookmark defaults to 0.
        this(playUrl, 0, playUrl);
        initFFmpegOption();
    }

    public PlayerParams() {
        // An empty URL still passes through the one-argument constructor, so the tuning defaults
        // are set.
        this("");
    }

    /**
     * Does not call initFFmpegOption, so probe size, timeout and the other tuning fields stay 0 or
     * false unless they are set.
     */
    public PlayerParams(String playUrl, int bookmarkPoint, String title) {
        this.bookmarkPoint = bookmarkPoint;
        this.playUrl = playUrl;
        this.title = title;
    }

    private void initFFmpegOption() {
        // 10 * 1024 = 10240.
        this.mProbeSize = 10 * 1024;
        this.mAnalyzeDuration = 100;
        this.mShouldFlushPackets = true;
        this.mShouldPacketBuffering = false;
        this.mFrameDropCount = 5;
        this.mFirstFrameLoadCount = 2;
        this.mAnalyzeFrameCount = 2;
        this.mSkipLoopFilter = 48;
        // 60 * 1000 * 1000 = 60,000,000, the same value setTimeout(60) would store.
        this.mTimeout = 60 * 1000 * 1000;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBookmarkPoint() {
        return bookmarkPoint;
    }

    public void setBookmarkPoint(int bookmarkPoint) {
        this.bookmarkPoint = bookmarkPoint;
    }

    public void setPlayUrl(String url) {
        this.playUrl = url;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public long getProbeSize() {
        return mProbeSize;
    }

    public long getAnalyzeDuration() {
        return mAnalyzeDuration;
    }

    public boolean shouldFlushPackets() {
        return mShouldFlushPackets;
    }

    public boolean shouldPacketBuffering() {
        return mShouldPacketBuffering;
    }

    public int frameDropCount() {
        return this.mFrameDropCount;
    }

    public int firstFrameLoadCount() {
        return this.mFirstFrameLoadCount;
    }

    public boolean isSupportUrlRedirect() {
        return supportUrlRedirect;
    }

    public void setSupportUrlRedirect(boolean supportUrlRedirect) {
        this.supportUrlRedirect = supportUrlRedirect;
    }

    public int getAnalyzeFrameCount() {
        return mAnalyzeFrameCount;
    }

    public void setAnalyzeFrameCount(int frameCount) {
        this.mAnalyzeFrameCount = frameCount;
    }

    public long getTimeout() {
        return this.mTimeout;
    }

    public boolean isOpenTrafficStat() {
        return openTrafficStat;
    }

    public boolean isCacheMedia() {
        return cacheMedia;
    }

    public boolean isDisableProxy() {
        return disableProxy;
    }

    public boolean isUseCustomLoadControl() {
        return useCustomLoadControl;
    }

    public void setProbeSize(long probeSize) {
        this.mProbeSize = probeSize;
    }

    public void setAnalyzeDuration(long analyzeDuration) {
        this.mAnalyzeDuration = analyzeDuration;
    }

    public void setShouldFlushPackets(boolean shouldFlushPackets) {
        this.mShouldFlushPackets = shouldFlushPackets;
    }

    public void setShouldPacketBuffering(boolean shouldPacketBuffering) {
        this.mShouldPacketBuffering = shouldPacketBuffering;
    }

    public void setFrameDropCount(int frameDropCount) {
        this.mFrameDropCount = frameDropCount;
    }

    public void setFirstFrameLoadCount(int firstFrameLoadCount) {
        this.mFirstFrameLoadCount = firstFrameLoadCount;
    }

    public int getSkipLoopFilter() {
        return this.mSkipLoopFilter;
    }

    public void setSkipLoopFilter(int skipLoopFilter) {
        this.mSkipLoopFilter = skipLoopFilter;
    }

    /**
     * For example, setTimeout(30) stores 30,000,000, which uses the same unit as the default.
     */
    public void setTimeout(int seconds) {
        this.mTimeout = seconds * 1000 * 1000L;
    }

    public void setOpenTrafficStat(boolean openTrafficStat) {
        this.openTrafficStat = openTrafficStat;
    }

    public void setCacheMedia(boolean cacheMedia) {
        this.cacheMedia = cacheMedia;
    }

    public void setDisableProxy(boolean disableProxy) {
        this.disableProxy = disableProxy;
    }

    public void setUseCustomLoadControl(boolean useCustomLoadControl) {
        this.useCustomLoadControl = useCustomLoadControl;
    }

    /**
     * Values outside 0 to 2 are ignored and the previous mode is kept; for example,
     * setPreloadMode(3) or setPreloadMode(-1) changes nothing.
     */
    public void setPreloadMode(int preloadMode) {
        if (preloadMode < 0) {
            return;
        }

        if (preloadMode > PRELOAD_MODE_LONG_PERIOD) {
            return;
        }

        this.preloadMode = preloadMode;
    }

    public int getPreloadMode() {
        return this.preloadMode;
    }
}
