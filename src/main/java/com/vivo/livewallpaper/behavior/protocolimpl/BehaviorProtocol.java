/*
 * Handles JSON requests for the flower behavior wallpaper and returns plain string replies.
 * setTarget accepts a new step target only for behavior type 1 in a flower mode, saves it through
 * BehaviorProvider, reports it and refreshes the state through BehaviorState.modeChanged.
 * prepareApplyParam starts from the stored mode, target and wallpaper, replaces any of them found
 * in the JSON, saves them, calls BehaviorState.apply and returns a JSON reply built by
 * BehaviorUtils, or "{}". getWallpaperInfo builds a fixed description of the wallpaper once, on
 * the singleton, and serializes it with Gson on each call; the two request methods are static and
 * do not use the instance.
 */
package com.vivo.livewallpaper.behavior.protocolimpl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.livewallpaper.behavior.WallpaperApplication;
import com.vivo.livewallpaper.behavior.analytics.DataAnalyticsManager;
import com.vivo.livewallpaper.behavior.protocol.BehaviorWallpaperInfoBean;
import com.vivo.livewallpaper.behavior.settings.BehaviorProvider;
import com.vivo.livewallpaper.behavior.settings.BehaviorUtils;
import com.vivo.livewallpaper.behavior.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public final class BehaviorProtocol {
    private static final String TAG = "BehaviorProtocol";
    /**
     * Declared volatile so the double-checked locking in getInstance cannot hand another thread a
     * partly built object.
     */
    private static volatile BehaviorProtocol instance = null;
    private static Object lock = new Object();
    /**
     * Built lazily on the first serializeWallpaperInfo call and then kept for the life of the
     * singleton.
     */
    private BehaviorWallpaperInfoBean wallpaperInfo = null;
    /**
     * Read once, when the singleton is constructed.
     */
    public Context appContext = WallpaperApplication.getAppContext();


    private BehaviorProtocol() {
    }

    /**
     * The outer check avoids taking the lock once the instance exists; the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static BehaviorProtocol getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BehaviorProtocol();
                }
            }
        }
        return instance;
    }

    /**
     * 计步模式
     */
    public static final int MODE_P_STEP = 2;

    /**
     * 文案-计步模式
     */
    public static final String MODE_NAME_P_STEP = "pstep";

    /**
     * 单位
     */
    public static final String TARGET_UNIT = "step";

    /**
     * 功能名：setTarget
     * 描述：设定目标
     * 参数：
     * Params:String json
     * behaviorType:行为类型，仅处理1
     * modeId:模式ID
     * modeValue:目标值
     * 返回：
     * Return:成功返回"true"，否则返回null
     * */
    public static String setTarget(Context context, String json) {
        Logger.logDebug(TAG, "[setTarget]START:" + json);
        // Stays null on every rejection: null json, a missing key, a behaviorType other than 1, a
        // non-flower mode, a false result from BehaviorProvider.setTarget, or any exception.
        String res = null;
        try {
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("behaviorType")) {
                    int bType = jsonObject.getInt("behaviorType");
                    //仅处理花开数据
                    if (bType != 1) {
                        return null;
                    }
                    if (jsonObject.has("modeId")) {
                        int modeId = jsonObject.getInt("modeId");
                        // For a non-flower modeId the method falls through and returns null
                        // without saving anything.
                        if (BehaviorProvider.isFlowerMode(modeId)) {
                            if (jsonObject.has("modeValue")) {
                                int target = jsonObject
                                        .getInt("modeValue");
                                // Passes true as the third argument here; prepareApplyParam passes
                                // false.
                                boolean ret = BehaviorProvider.setTarget(context, target, true);
                                if (ret) {
                                    //埋点展现
                                    DataAnalyticsManager.reportStep(
                                            BehaviorProvider.getSelectedWallpaper(context)
                                            , BehaviorProvider.getDefaultMode()
                                            , BehaviorProvider.getTarget(context));
                                    // Runs before res is set, so if the refresh throws, the target
                                    // is already saved but the caller still gets null.
                                    BehaviorState.getInstance().modeChanged();
                                    res = "true";
                                } else {
                                    res = null;
                                }
                            }
                        }
                    }
                }
            } else {
                Logger.logError(TAG, "[setTarget]: param is null");
            }
        } catch(Exception e) {
            // Malformed JSON or a non-integer value, such as "modeValue":"abc", ends up here and
            // the method returns null.
            Logger.logError(TAG, "[setTarget]:ERROR:" + e.getMessage());
        }
        return res;
    }


    /**
     * 功能名：prepareApplyParam
     * 描述：解析并保存应用参数
     * 参数：
     * Params:String json
     * target:目标
     * modeId:模式ID
     * wallpaperId:花开id
     * supportRestartEngine:是否支持重启引擎
     * 返回：
     * Return:String json 应用状态
     * 如果失败，返回{}
     * */
    public static String prepareApplyParam(Context context, String json) {
        Logger.logDebug(TAG, "[prepareApplyParam]:START:" + json);
        //初始化默认值
        int modeId = BehaviorProvider.getDefaultMode();
        // oldTarget is kept separately because target may be replaced from the JSON below.
        int oldTarget = BehaviorProvider.getTarget(context);
        int target = oldTarget;
        // The old values are read before any setter runs, so recordUserApply gets the real before
        // and after pairs.
        int oldWallpaperId = 0;
        // Defaults to false, so a request without this key stores the wallpaper with true as the
        // third argument.
        Boolean supportRestartEngine = false;
        int wallpaperId = BehaviorProvider.getSelectedWallpaper(context);
        oldWallpaperId = wallpaperId;

        boolean result = true;
        try {
            Logger.logDebug(TAG, "[prepareApplyParam]:START:" + json);
            // Any parse failure jumps to the catch, and the reply becomes "{}".
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("target")) {
                target = jsonObject.getInt("target");
                Logger.logDebug(TAG, "[prepareApplyParam]:target=" + target);
                // The target is saved right away, so if a later key fails to parse, the new target
                // stays stored while the reply is "{}".
                BehaviorProvider.setTarget(context, target, false);
            }
            if (jsonObject.has("modeId")) {
                modeId = jsonObject.getInt("modeId");
                Logger.logDebug(TAG, "[prepareApplyParam]:modeId=" + modeId);
                BehaviorProvider.isFlowerMode(modeId);
            }
            // Read before wallpaperId so the flag sent in the same request decides the third
            // argument of setSelectedWallpaper below.
            if (jsonObject.has("supportRestartEngine")) {
                supportRestartEngine = jsonObject
                        .getBoolean("supportRestartEngine");
                Logger.logDebug(TAG, "[prepareApplyParam]:supportRestartEngine=" + supportRestartEngine);
            }
            if (jsonObject.has("wallpaperId")) {
                wallpaperId = jsonObject
                        .getInt("wallpaperId");
                Logger.logDebug(TAG, "[prepareApplyParam]:wallpaperId=" + wallpaperId);
                // Stores the negation of the flag: with "supportRestartEngine":true the wallpaper
                // is saved with false.
                BehaviorProvider.setSelectedWallpaper(context, wallpaperId, !supportRestartEngine);
                // Runs only when the request names a wallpaper. For example, a switch from
                // wallpaper 3 to 5 with the target raised from 6000 to 8000 records (3, 5, modeId,
                // 6000, 8000).
                BehaviorProvider.recordUserApply(context, oldWallpaperId, wallpaperId, modeId, oldTarget, target);
            }
            //状态数据保存
            BehaviorState.getInstance().apply();
            Logger.logDebug(TAG, "[prepareApplyParam]:END");
        } catch (Exception e) {
            // The exception is dropped without logging; the only sign of it is the "{}" reply.
            result = false;
        }
        String jsonStr = "{}";
        if(!result){
            jsonStr = "{}";
        } else {
            // Built from the merged values. For example, {"target":8000} alone gives
            // buildWallpaperJson(8000, default mode, stored wallpaper, false).
            jsonStr = BehaviorUtils.buildWallpaperJson(target, modeId, wallpaperId, supportRestartEngine);
            // A null or empty result from the builder is also turned into "{}".
            if(TextUtils.isEmpty(jsonStr)){
                jsonStr = "{}";
            }
        }
        return jsonStr;
    }

    /**
     * Fills in a fixed description: one step mode with four targets from 4000 to 10000 (the same
     * values BehaviorState offers), plus a preview animation, a desk icon and a default item icon,
     * all taken from assets.
     */
    private void initWallpaperInfo(Context context) {
        wallpaperInfo = new BehaviorWallpaperInfoBean();
        wallpaperInfo.name = "flower";
        wallpaperInfo.settingsActivity = "com.vivo.livewallpaper.behavior.settings.BehaviorSettingsActivity";
        BehaviorWallpaperInfoBean.ModeOptions modeBean = new BehaviorWallpaperInfoBean.ModeOptions();
        modeBean.id = MODE_P_STEP;
        modeBean.type = MODE_NAME_P_STEP;
        modeBean.targetOptions = new ArrayList<>();
        modeBean.targetOptions.add(
                new BehaviorWallpaperInfoBean.TargetOption("4000", 4000));
        modeBean.targetOptions.add(
                new BehaviorWallpaperInfoBean.TargetOption("6000", 6000));
        modeBean.targetOptions.add(
                new BehaviorWallpaperInfoBean.TargetOption("8000", 8000));
        modeBean.targetOptions.add(
                new BehaviorWallpaperInfoBean.TargetOption("10000", 10000));
        wallpaperInfo.mode.add(modeBean);
        wallpaperInfo.previewAnim.id = 1;
        wallpaperInfo.previewAnim.count = 91;
        wallpaperInfo.previewAnim.filePath = "preview_anim/image";
        wallpaperInfo.previewAnim.type = "assets";
        // Cleared before adding, so the list holds only this one icon.
        wallpaperInfo.deskIcon.clear();
        BehaviorWallpaperInfoBean.Image deskIcon = new BehaviorWallpaperInfoBean.Image();
        deskIcon.id = 1;
        deskIcon.filePath = "desk_image/desk_icon.png";
        deskIcon.type = "assets";
        wallpaperInfo.deskIcon.add(deskIcon);
        wallpaperInfo.itemDefaultIcon.id = 1;
        wallpaperInfo.itemDefaultIcon.filePath = "item_default_image/icon.png";
        wallpaperInfo.itemDefaultIcon.type = "assets";
        // No recursion here: wallpaperInfo has already been assigned, so serializeWallpaperInfo
        // skips the build and only serializes.
        Logger.logDebug(TAG, "[initBehaviorWallpaperInfoBean]:" + serializeWallpaperInfo(context));
    }

    /**
     * The description is built only the first time; each call creates a new Gson and serializes
     * the cached bean again.
     */
    private String serializeWallpaperInfo(Context context) {
        if (wallpaperInfo == null) {
            initWallpaperInfo(context);
        }
        return new Gson().toJson(wallpaperInfo);
    }

    /**
     * Synchronized on the singleton, and this is the only path that reaches serializeWallpaperInfo
     * from outside, so two callers cannot both find wallpaperInfo null and build it twice.
     */
    public synchronized String getWallpaperInfo(Context context) {
        String wallpaperInfo = serializeWallpaperInfo(context);
        Logger.logDebug(TAG, "[getWallpaperInfo]:" + wallpaperInfo);
        if (wallpaperInfo == null) {
            wallpaperInfo = "";
        }
        return wallpaperInfo;
    }
}
