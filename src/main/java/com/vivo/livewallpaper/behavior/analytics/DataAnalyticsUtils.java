/*
 * Thin wrappers over EventTransferProxy that prefix each event id with its app id. Any exception
 * the proxy throws is logged, not propagated. Single events are sent with zero duration, and trace
 * events with no pierce parameters.
 */
package com.vivo.livewallpaper.behavior.analytics;

import com.vivo.livewallpaper.behavior.util.Logger;
import com.vivo.vcode.transbaseproxy.EventTransferProxy;

import java.util.HashMap;

public final class DataAnalyticsUtils {

    public static void reportSingleEvent(String appId, String eventId, long startTime, HashMap<String, String> params) {
        // Duration is fixed at zero, so each single event is a point in time at startTime.
        long eventDuration = 0;
        Logger.logDebug("DataAnalyticsUtils", String.format("eventId{%s}, startTime{%s}, duration{%s}, params[%s]", eventId, startTime, eventDuration, params));
        try {
            // Example: app id "A637" and event "10001" give "A637|10001".
            String completeEventId = appId + "|" + eventId;
            EventTransferProxy.singleEvent(appId, completeEventId, startTime, eventDuration, params);
        } catch (Exception e) {
            Logger.logInfoWithThrowable("DataAnalyticsUtils", "singleEvent() Exception:", e);
        }
    }

    public static void reportTraceEvent(String appId, String eventId, HashMap<String, String> params) {
        // Only logged; the proxy call below receives a literal null instead.
        String pierceParams = null;
        Logger.logDebug("DataAnalyticsUtils", String.format("eventId{%s}, pierceParams{%s}, params[%s]", eventId, pierceParams, params));
        try {
            String completeEventId = appId + "|" + eventId;
            EventTransferProxy.traceEvent(appId, completeEventId, null, params);
        } catch (Exception e) {
            Logger.logInfoWithThrowable("DataAnalyticsUtils", "traceEvent() Exception:", e);
        }
    }
}
