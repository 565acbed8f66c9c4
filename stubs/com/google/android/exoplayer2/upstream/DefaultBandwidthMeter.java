package com.google.android.exoplayer2.upstream;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Stand-in for the ExoPlayer media engine: measures the bytes of its transfers over the time some
 * transfer was open, keeps the last bitrate as the estimate and reports each sample.
 */
public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    private final Handler eventHandler;
    private final EventListener eventListener;
    private int streamCount;
    private long sampleStartMs;
    private long sampleBytes;
    private volatile long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter() {
        this(null, null);
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (streamCount++ == 0) {
            sampleStartMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytes) {
        sampleBytes += bytes;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        streamCount--;
        long nowMs = SystemClock.elapsedRealtime();
        final int elapsedMs = (int) (nowMs - sampleStartMs);
        if (elapsedMs > 0) {
            final long bytes = sampleBytes;
            final long bitrate = bytes * 8000 / elapsedMs;
            // Each sample longer than a millisecond replaces the estimate at once, unlike
            // ExoPlayer, which holds back an estimate until enough time or bytes have been
            // sampled.
            bitrateEstimate = bitrate;
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
                    }
                });
            }
            sampleBytes = 0;
            sampleStartMs = nowMs;
        }
    }
}
