/*
 * Forwards single, data and trace events unchanged to the EventTransfer singleton. These
 * package-private methods are the proxy's only direct reference to that class, and the proxy calls
 * them only after confirming the class loads.
 */
package com.vivo.vcode.transbaseproxy;

import com.vivo.vcodetransbase.EventTransfer;

import java.util.Map;

public class EventTransferHelper {

    static void singleEvent(String category, String action, long startTime, long duration, Map params) {
        EventTransfer.getInstance().singleEvent(category, action, startTime, duration, params);
    }


    static void dataEvent(String category, String action, String label, byte[] data, int maxSegmentSize) {
        EventTransfer.getInstance().dataEvent(category, action, label, data, maxSegmentSize);
    }

    static void traceEvent(String category, String action, Map pierceParams, Map params) {
        EventTransfer.getInstance().traceEvent(category, action, pierceParams, params);
    }
}
