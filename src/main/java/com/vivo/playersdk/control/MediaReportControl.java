/*
 * Accumulates buffering statistics into one MediaLoadingInfo: markBufferingStart increments the
 * count and stamps the start time, and markBufferingEnd adds the elapsed milliseconds to the
 * loading interval.
 */
package com.vivo.playersdk.control;

import com.vivo.playersdk.report.MediaLoadingInfo;

public class MediaReportControl {

    private MediaLoadingInfo mLoadingInfo;
    private long mBufferingStartTime;

    public MediaReportControl() {
        mLoadingInfo = new MediaLoadingInfo();
    }

    public MediaLoadingInfo loadingInfo() {
        return mLoadingInfo;
    }

    public void markBufferingEnd() {
        long currentTime = System.currentTimeMillis();
        // Stays 0 when the clock has not moved past the start, so the accumulated interval never
        // decreases.
        int interval = 0;
        if (currentTime > mBufferingStartTime) {
            interval = (int) (currentTime - mBufferingStartTime);
        }
        mLoadingInfo.setLoadingInterval(mLoadingInfo.loadingInterval() + interval);
    }

    public void markBufferingStart() {
        mLoadingInfo.setLoadingCount(mLoadingInfo.loadingCount() + 1);
        mBufferingStartTime = System.currentTimeMillis();
    }
}
