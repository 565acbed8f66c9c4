/*
 * Keeps the shared wallpaper state object filled in from stored settings and tells listeners when
 * it changes. All three public methods refill the object returned by
 * BehaviorStateHelper.getState() from BehaviorProvider, FlowerDataAdapter and app resources. They
 * differ only in what follows: resetCurrentState just refills, apply also calls
 * notifyStateChanged, and modeChanged also calls updateStateIfUsing. Every notification comes
 * after the refill, so the helper always sees the updated values; access goes through a lazily
 * created singleton.
 */
package com.vivo.livewallpaper.behavior.protocolimpl;

import android.content.Context;

import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.WallpaperApplication;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter;
import com.vivo.livewallpaper.behavior.protocol.BehaviorStateBean;
import com.vivo.livewallpaper.behavior.settings.BehaviorProvider;
import com.vivo.livewallpaper.behavior.settings.ui.BehaviorHorizontalScrollView;
import com.vivo.livewallpaper.behavior.state.BehaviorStateHelper;
import com.vivo.livewallpaper.behavior.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public final class BehaviorState {
    private static final String TAG = "BehaviorStateImp";
    private static volatile BehaviorState instance = null;
    private static Object lock = new Object();
    public Context appContext = WallpaperApplication.getAppContext();

    private BehaviorState() {
    }

    public static BehaviorState getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BehaviorState();
                }
            }
        }
        return instance;
    }

    /**
     * Writes into the shared object returned by BehaviorStateHelper.getState() rather than
     * creating a new one.
     */
    private static void fillStateBean(Context context) {
        BehaviorStateBean state = BehaviorStateHelper.getState();

        /*使用的资源包*/
        state.resPkgName = "com.vivo.livewallpaper.behavior.resources";
        state.common.pkgName = "com.vivo.livewallpaper.behavior";
        state.common.authorities = "com.vivo.livewallpaper.behavior.settings.BehaviorProvider";
        state.common.behaviorType = 1;
        // The wallpaper name is the application's label resource.
        state.common.wallpaperName = context.getResources().getString(
                context.getApplicationInfo().labelRes);
        int wallpaperId = BehaviorProvider.getSelectedWallpaper(context);
        state.common.dailyChanged = false;
        // A selected id of 0 means no fixed choice. The sub wallpaper is used instead and
        // dailyChanged is set: selected 0 with sub 5 gives innerId 5 and dailyChanged true.
        if(wallpaperId == 0){
            wallpaperId = BehaviorProvider.getSelectedSubWallpaper(context);
            state.common.dailyChanged = true;
        }
        state.common.innerId = wallpaperId;
        // Only a warning; the non-positive id is still used for the lookup below.
        if(wallpaperId <= 0) {
            Logger.logWarn("BehaviorStateImp", "[reset] innerId is invalid");
        }
        FlowerDataAdapter.FlowerItem flowerItem = FlowerDataAdapter.getInstance().getItem(wallpaperId);
        //未找到时从默认数据重新加载
        if(flowerItem == null) {
            // Reloads once and tries again. If the item is still missing, innerName becomes "" and
            // the deformer image fields are left as they were.
            FlowerDataAdapter.getInstance().reloadFromDefault();
            flowerItem = FlowerDataAdapter.getInstance().getItem(wallpaperId);
        }
        state.common.innerName = flowerItem != null ? BehaviorHorizontalScrollView.resolveItemLabel(context, flowerItem) : "";
        state.common.modeId = BehaviorProvider.getDefaultMode();
        state.common.modeType = BehaviorProtocol.MODE_NAME_P_STEP;
        state.common.target = BehaviorProvider.getTarget(context);
        state.common.supportGetProgress = false;
        state.common.targetProgress = 0;
        // the names go with the numbers, in thousands: 4000 shows as "4.0"
        state.common.targetName = String.format(Locale.US, "%.1f", state.common.target / 1000f);
        // Locale.US keeps "." as the decimal mark on every device locale; since targetProgress is
        // set to 0 just above, this always reads "0.0".
        state.common.targetProgressName = String.format(Locale.US, "%.1f", state.common.targetProgress / 1000f);
        state.common.targetUnit = BehaviorProtocol.TARGET_UNIT;
        state.common.targetUnitName = context.getResources().getString(R.string.target_settings_tail);
        state.lockScreen.support = true;
        state.deformer.supportTargetOption = true;
        // A fresh list on every fill, so repeated calls do not pile up duplicate options.
        state.deformer.targetOptions = new ArrayList<>();
        state.deformer.targetOptions.add(
                new BehaviorStateBean.TargetOption("4000", 4000));
        state.deformer.targetOptions.add(
                new BehaviorStateBean.TargetOption("6000", 6000));
        state.deformer.targetOptions.add(
                new BehaviorStateBean.TargetOption("8000", 8000));
        state.deformer.targetOptions.add(
                new BehaviorStateBean.TargetOption("10000", 10000));
        state.deformer.title = context.getResources().getString(R.string.deformer_title);
        state.deformer.description = context.getResources().getString(R.string.deformer_description);
        state.deformer.preview = "com.vivo.livewallpaper.behavior.settings.BehaviorSettingsActivity";
        if(flowerItem != null) {
            // The image location comes from the item's systemRes flag and its desk animation
            // directory.
            FlowerDataAdapter.PathInfo pathInfo = FlowerDataAdapter.convertResPath(flowerItem.systemRes, flowerItem.deskAnimDir);
            state.deformer.images.type = pathInfo.type;
            state.deformer.images.filePath = pathInfo.path;
            state.deformer.images.count = 90;
        }
        state.aod.support = false;
    }

    /**
     *  初始化壁纸状态
     */
    public void resetCurrentState() {
        Logger.logDebug(TAG, "[resetCurrentState]:HIT");
        // Refills the state without notifying anyone.
        fillStateBean(appContext);
    }

    /**
     * 重新填充壁纸状态并通知状态变化
     */
    public void apply() {
        Logger.logDebug(TAG, "[apply]:START");
        final Context context = appContext;
        fillStateBean(context);
        // Listeners are notified only after the refill, so they read the new values.
        BehaviorStateHelper.notifyStateChanged(context);
        Logger.logDebug(TAG, "[apply]:END");
    }

    public void modeChanged() {
        Context context = appContext;
        Logger.logDebug(TAG, "[modeChanged]:START");
        fillStateBean(context);
        // This is the path BehaviorProtocol.setTarget takes after a successful target change.
        BehaviorStateHelper.updateStateIfUsing(context);
        Logger.logDebug(TAG, "[modeChanged]:START");
    }
}
