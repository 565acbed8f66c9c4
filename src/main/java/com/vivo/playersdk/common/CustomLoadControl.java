package com.vivo.playersdk.common;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * ExoPlayer load control with buffer durations that the preload mode sets, and a switch that
 * stops loading more. Loading runs until maxBufferMs are buffered and starts again below
 * minBufferMs; playback starts with 2.5 s buffered (5 s after a rebuffer), or with minBufferMs
 * when that is less.
 */
public class CustomLoadControl implements LoadControl {

    /**
     * Values are in microseconds and volatile, so a change from another thread is seen by the next
     * check.
     */
    private volatile long minBufferUs = DefaultLoadControl.DEFAULT_MIN_BUFFER_MS * 1000L;
    private volatile long maxBufferUs = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS * 1000L;
    private volatile boolean allowContinueBuffering = true;
    private volatile long bitrateEstimate = BandwidthMeter.NO_ESTIMATE;
    private boolean isBuffering;

    public void setBufferDurations(int minBufferMs, int maxBufferMs) {
        // Multiplying by 1000L gives a long product; for example, 3_000_000 ms is 3_000_000_000
        // us, which would overflow an int.
        minBufferUs = minBufferMs * 1000L;
        maxBufferUs = maxBufferMs * 1000L;
    }

    /** Keeps the latest estimate of the bandwidth meter, in bits per second. */
    public void updateBitrateEstimate(long bitrate) {
        bitrateEstimate = bitrate;
    }

    public boolean isAllowContinueBuffering() {
        return allowContinueBuffering;
    }

    public void setAllowContinueBuffering(boolean allow) {
        allowContinueBuffering = allow;
    }

    @Override
    public void onPrepared() {
        reset();
    }

    @Override
    public void onStopped() {
        reset();
    }

    @Override
    public void onReleased() {
        reset();
    }

    private synchronized void reset() {
        isBuffering = false;
    }

    @Override
    public synchronized boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        // When loading is turned off, isBuffering is left unchanged, so it resumes from its
        // previous state once turned back on.
        if (!allowContinueBuffering) {
            return false;
        }
        // Between min and max the previous state holds. For example, with min 15 s and max 50 s,
        // loading started below 15 s continues until 50 s.
        if (bufferedDurationUs < minBufferUs) {
            isBuffering = true;
        } else if (bufferedDurationUs >= maxBufferUs) {
            isBuffering = false;
        }
        return isBuffering;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        long bufferForPlaybackUs = (rebuffering ? DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
                : DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS) * 1000L;
        // The threshold scales with speed: with minBufferMs 1000 at speed 2.0, at most 2_000_000
        // us must be buffered. The float product is truncated to long.
        return bufferedDurationUs >= (long) (Math.min(bufferForPlaybackUs, minBufferUs) * playbackSpeed);
    }
}
