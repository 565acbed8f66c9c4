/*
 * Shrink-protected public entry point that reports events only when the EventTransfer class can be
 * found at runtime, and silently drops them otherwise. Each public method checks availability
 * first, then delegates to EventTransferHelper, which holds the direct reference.
 */
package com.vivo.vcode.transbaseproxy;

import androidx.annotation.Keep;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class EventTransferProxy {

    private static final int GET_CLASS_FAIL_COUNT = 3;

    private static boolean sIsFrameSupport = false;

    /**
     * Counts failed lookups. Once it reaches GET_CLASS_FAIL_COUNT (3), lookups stop and every
     * later call returns the cached false.
     */
    private static AtomicInteger getClassFailCount = new AtomicInteger(0);

    /**
     * A success is cached for good, so once the class is found no further reflection happens.
     * Until three failures, each call retries the Class.forName lookup.
     */
    private static boolean checkEventTransferExist() {
        if (getClassFailCount.get() >= GET_CLASS_FAIL_COUNT) {
            return sIsFrameSupport;
        }
        if (!sIsFrameSupport) {
            try {
                Class transClass = Class.forName("com.vivo.vcodetransbase.EventTransfer");
                if (transClass != null) {
                    sIsFrameSupport = true;
                } else {
                    getClassFailCount.incrementAndGet();
                }
            } catch (Exception e) {
                getClassFailCount.incrementAndGet();
            }
        }

        return sIsFrameSupport;
    }

    public static void dataEvent(String category, String action, String label, byte[] data, int maxSegmentSize) {
        if (checkEventTransferExist()) {
            EventTransferHelper.dataEvent(category, action, label, data, maxSegmentSize);
        }
    }

    public static void singleEvent(String category, String action, long startTime, long duration, Map params) {
        if (checkEventTransferExist()) {
            EventTransferHelper.singleEvent(category, action, startTime, duration, params);
        }
    }

    public static void traceEvent(String category, String action, Map pierceParams, Map params) {
        if (checkEventTransferExist()) {
            EventTransferHelper.traceEvent(category, action, pierceParams, params);
        }
    }
}
