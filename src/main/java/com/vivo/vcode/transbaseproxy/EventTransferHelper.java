package com.vivo.vcode.transbaseproxy;

import com.vivo.vcodetransbase.EventTransfer;

import java.util.Map;

/**
 * Only this class refers to EventTransfer directly, and the proxy calls it only after the class
 * has been found.
 */
public class EventTransferHelper {

    /**
     * Forwards unchanged to the EventTransfer singleton; no checks are done here.
     */
    static void singleEvent2(String category, String action, long code, long level, Map params) {
        EventTransfer.getInstance().singleEvent(category, action, code, level, params);
    }


    static void dataEvent2(String category, String action, String label, byte[] data, int maxSegmentSize) {
        EventTransfer.getInstance().dataEvent(category, action, label, data, maxSegmentSize);
    }

    static void traceEvent2(String category, String action, Map values, Map durations) {
        EventTransfer.getInstance().traceEvent(category, action, values, durations);
    }
}
