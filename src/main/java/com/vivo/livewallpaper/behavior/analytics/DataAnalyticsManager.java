/*
 * Builds analytics events for app id "A637" and sends them through DataAnalyticsUtils. Preview
 * reports map the Intent's "requester" extra to a numeric source and send a trace event. Step and
 * status reports wrap the inner id, mode and step count into a JSON behavior set via
 * buildBehaviorSet, then send single events tagged with the desktop type from getDeskType. Each
 * event carries a fresh random UUID and behavior_type "1".
 */
package com.vivo.livewallpaper.behavior.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.livewallpaper.behavior.WallpaperApplication;
import com.vivo.livewallpaper.behavior.settings.BehaviorUtils;
import com.vivo.livewallpaper.behavior.util.Logger;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public final class DataAnalyticsManager {

    /**
     * 获取当前壁纸类型
     * @return 无上下文时返回 1
     */
    public static int getDeskType() {
        // Fallback used only when no application context has been attached yet.
        int deskType = 1;
        Context context = WallpaperApplication.getAppContext();
        if (context == null){
            Logger.logError("DataAnalyticsManager", "getCurrentDeskType(): app context is null");
            return deskType;
        }
        // Shifts the settings value by one, so desktop type 0 is reported as 1, the same value as
        // the no-context fallback.
        return BehaviorUtils.getDesktopType(context) + 1;
    }

    /**
     * 构建behaviorSet
     * @param innerId innerId
     * @param modeType 模式类型：1：music；2：pstep；3：vstep；4：screen
     * @param steps 步数，仅用于 pstep、vstep
     * @return behaviorSet， 若出现异常，返回null
     */
    public static String buildBehaviorSet(int innerId, int modeType, int steps) {
        String behaviorSet = null;
        try {
            // Example: innerId 5, modeType 2 and steps 300 give
            // {"inner_id":5,"mode_name":"pstep","mode_value":300}; modes 1 and 4 omit mode_value.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("inner_id", innerId);
            switch (modeType) {
                case 1:
                    jsonObject.put("mode_name", "music");
                    break;
                case 2:
                    jsonObject.put("mode_name", "pstep");
                    jsonObject.put("mode_value", steps);
                    break;
                case 3:
                    jsonObject.put("mode_name", "vstep");
                    jsonObject.put("mode_value", steps);
                    break;
                case 4:
                    jsonObject.put("mode_name", "screen");
                    break;
                // Unknown modes yield a set holding only inner_id.
                default:
                    break;
            }
            behaviorSet = jsonObject.toString();
        } catch (Exception e) {
            // On a JSON error the result stays null, which callers treat as empty, so they skip
            // reporting.
            Logger.logError("DataAnalyticsManager",
                    "getBehaviorSet(): behaviorSet is exception:" + e.getMessage());
        }
        return behaviorSet;
    }

    //按请求来源上报预览
    public static void reportPreviewFromIntent(Intent intent) {
        Logger.logDebug("DataAnalyticsManager", "startPreview(): behaviorType=1");
        if (intent == null) {
            Logger.logError("DataAnalyticsManager", "startPreview(): intent is null");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null){
            Logger.logError("DataAnalyticsManager", "startPreview(): bundle is null");
            return;
        }
        String from = bundle.getString("requester");
        Logger.logDebug("DataAnalyticsManager", "startPreview(): requester from:" + from);
        // itheme sources report 2, desk sources 1, quick_start 3 and itheme_settings 4; a missing
        // or other requester sends nothing.
        if ("itheme_online".equals(from)) {
            reportPreviewStart(2);
        } else if ("itheme".equals(from)) {
            reportPreviewStart(2);

        } else if ("itheme_res_list".equals(from)) {
            reportPreviewStart(2);
        } else if ("desk".equals(from)) {
            reportPreviewStart(1);
        } else if ("desk_deformer".equals(from)) {
            reportPreviewStart(1);
        } else if ("quick_start".equals(from)) {
            reportPreviewStart(3);
        } else if ("itheme_settings".equals(from)) {
            reportPreviewStart(4);
        }
    }
    private static void reportPreviewStart(int source) {
        Logger.logDebug("DataAnalyticsManager", "startPreview(): behaviorType=1 from=" + source);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uuid", UUID.randomUUID().toString());
        params.put("from", String.valueOf(source));
        params.put("behavior_type", "1");

        // Sent as trace event id "A637|1|2|7" once DataAnalyticsUtils joins the app id and the
        // event id.
        DataAnalyticsUtils.reportTraceEvent("A637", "1|2|7", params);
    }

    /**
     * Always builds a pstep (mode 2) set and reports it under event 10002.
     */
    public static void recordStatus(int innerId, int steps) {
        Logger.logDebug("DataAnalyticsManager", "recordStatus():behaviorType=1, innerId=" + innerId + ", modeType=2, steps="+ steps);

        String behaviorSet = buildBehaviorSet(innerId, 2, steps);
        if (TextUtils.isEmpty(behaviorSet)) {
            Logger.logError("DataAnalyticsManager", "recordStatus(): behaviorSet is empty");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uuid", UUID.randomUUID().toString());
        params.put("behavior_type", "1");
        params.put("desk_type", String.valueOf(getDeskType()));
        params.put("behavior_set", behaviorSet);
        // The current time is the event start; DataAnalyticsUtils reports a zero duration.
        DataAnalyticsUtils.reportSingleEvent("A637", "10002", System.currentTimeMillis(), params);
    }

    /**
     * Same payload as recordStatus but with the caller's mode and event 10001, so mode 3 reports
     * vstep.
     */
    public static void reportStep(int innerId, int modeType, int steps) {
        Logger.logDebug("DataAnalyticsManager", "setStep():behaviorType=1, innerId=" + innerId + ", modeType=" + modeType + ", steps="+ steps);

        String behaviorSet = buildBehaviorSet(innerId, modeType, steps);
        if (TextUtils.isEmpty(behaviorSet)) {
            Logger.logError("DataAnalyticsManager", "setStep(): behaviorSet is empty");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uuid", UUID.randomUUID().toString());
        params.put("behavior_type", "1");
        params.put("desk_type", String.valueOf(getDeskType()));
        params.put("behavior_set", behaviorSet);
        DataAnalyticsUtils.reportSingleEvent("A637", "10001", System.currentTimeMillis(), params);
    }


}
