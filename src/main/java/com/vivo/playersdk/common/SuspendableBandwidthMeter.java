package com.vivo.playersdk.common;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Bandwidth meter for the data sources of one player that also holds their transfers back while
 * it is suspended: a loader thread that starts a transfer or has read some bytes waits until
 * setSuspended(false).
 */
public class SuspendableBandwidthMeter extends DefaultBandwidthMeter {

    private final Object suspendLock = new Object();
    private boolean suspended;

    public SuspendableBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        super(eventHandler, eventListener);
    }

    public boolean isSuspended() {
        synchronized (suspendLock) {
            return suspended;
        }
    }

    public void setSuspended(boolean suspended) {
        synchronized (suspendLock) {
            this.suspended = suspended;
            // notifyAll, because several loader threads may be waiting at once.
            suspendLock.notifyAll();
        }
    }

    @Override
    public void onTransferStart(Object source, DataSpec dataSpec) {
        // Waits before super, so a suspended transfer is not counted as started yet.
        awaitResume();
        super.onTransferStart(source, dataSpec);
    }

    @Override
    public void onBytesTransferred(Object source, int bytesTransferred) {
        super.onBytesTransferred(source, bytesTransferred);
        // Bytes already read are counted first; the thread blocks only after that.
        awaitResume();
    }

    private void awaitResume() {
        synchronized (suspendLock) {
            // A loop, so a spurious wakeup, or a suspend again before the thread runs, keeps it
            // waiting.
            while (suspended) {
                try {
                    suspendLock.wait();
                } catch (InterruptedException e) {
                    // The loader is being canceled: let it run on to its end.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
