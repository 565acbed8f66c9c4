package com.google.android.exoplayer2.upstream;

/** Stand-in for the ExoPlayer media engine: estimates the bandwidth. */
public interface BandwidthMeter {

    long NO_ESTIMATE = -1;

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    long getBitrateEstimate();
}
