/*
 * Holds one process-wide behavior state and publishes it to system settings. Callers change the
 * object returned by getState, then call updateStateIfUsing, which proceeds only when the behavior
 * wallpaper is set, or call notifyStateChanged directly. Publishing copies the state into a reused
 * copier, which strips the non-common parts when onlyCommon is set. It writes that copy's JSON to
 * the behavior_livewallpaper_state setting, retrying once, and only after a successful write sends
 * a change notification on a separate notify URI. getStateJson instead serializes the live state
 * without that stripping.
 */
package com.vivo.livewallpaper.behavior.state;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.google.gson.Gson;
import com.vivo.livewallpaper.behavior.protocol.BehaviorStateBean;
import com.vivo.livewallpaper.behavior.settings.BehaviorUtils;
import com.vivo.livewallpaper.behavior.util.Logger;

/**
 * 管理状态相关
 * 保存 行为状态
 */

public final class BehaviorStateHelper {
    private static final String LOG_TAG = "BehaviorState";
    private static BehaviorStateCopier stateCopier = new BehaviorStateCopier();

    /**
     * This is shared mutable state: getState hands out this same instance, so edits made by
     * callers are what the next publish writes.
     */
    private static BehaviorStateBean currentState = new BehaviorStateBean();

    public static BehaviorStateBean getState() {
        return currentState;
    }

    private static String serialize(BehaviorStateBean current) {
        Gson gson = new Gson();
        return gson.toJson(current);
    }

    /**
     * 通知状态已经改变
     */
    public static void notifyStateChanged(Context context) {
        Logger.logDebug(LOG_TAG, "[updateChangeNoCheck]:START");

        // 先在settings里面写数据
        boolean ret = writeStateSetting(context);
        if (!ret) {
            // fail try again second time
            ret = writeStateSetting(context);
            if (!ret) {
                Logger.logError(LOG_TAG, "[updateChangeNoCheck] write behavior setting twice and failed");
                return;
            }
        }

        // 发送消息通知changed
        Uri uri = Settings.System.getUriFor("behavior_livewallpaper_state_notify");
        // Observers are notified only after the value is stored, so one that reacts to this URI
        // reads the new JSON.
        context.getContentResolver().notifyChange(uri, null, 32768);

        Logger.logDebug(LOG_TAG, "[updateChangeNoCheck]:END");
    }

    public static String getStateJson() {
        return serialize(currentState);
    }

    public static void updateStateIfUsing(Context context) {
        Logger.logDebug(LOG_TAG, "[updateChange]:HIT");
        if (!BehaviorUtils.isBehaviorWallpaperSet(context)) {
            Logger.logInfo(LOG_TAG, "[updateChange] this wallpaper is not using state");
            // 没有使用行为数据渲染，不往外发
            return;
        }
        notifyStateChanged(context);
    }


    /**
     * 将当前状态序列化后写入 settings
     */
    private static boolean writeStateSetting(Context context) {

        try {
            stateCopier.copyFrom(currentState);
            String jsonStr = serialize(stateCopier);

            Logger.logInfo(LOG_TAG, "[updateChangeNoCheck]: " + jsonStr);
            return Settings.System.putString(context.getContentResolver(), "behavior_livewallpaper_state", jsonStr);
        } catch (Exception e) {
            // A failed serialization or settings write returns false so the caller can retry once.
            Logger.logInfo(LOG_TAG, "[updateChangeNoCheck]: " + e.getMessage());
            return false;
        }
    }
}
