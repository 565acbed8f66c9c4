/*
 * Holds two buffering statistics, a count and an accumulated duration, as mutable ints starting at
 * zero. The setters overwrite them without checks, and the getters return them unchanged.
 */
package com.vivo.playersdk.report;

public class MediaLoadingInfo {
    // 缓冲次数
    private int mLoadingCount = 0;
    // 缓冲消耗时长
    private int mLoadingInterval = 0;

    public int loadingCount() {
        return mLoadingCount;
    }

    public int loadingInterval() {
        return mLoadingInterval;
    }

    public void setLoadingCount(int loadingCount) {
        this.mLoadingCount = loadingCount;
    }

    public void setLoadingInterval(int loadingInterval) {
        this.mLoadingInterval = loadingInterval;
    }
}
