package com.vivo.playersdk.common;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Running total of the bytes this app has received, sampled each second for the buffering speed.
 */
public class TrafficStatsMonitor {
    private final int uid;

    public TrafficStatsMonitor(Context context) {
        // The uid's count covers everything the app receives, not only this player's streams.
        uid = context.getApplicationInfo().uid;
    }

    /**
     * 0 where the device keeps no per-app counts.
     */
    public long getTotalBytes() {
        long bytes = TrafficStats.getUidRxBytes(uid);
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}
