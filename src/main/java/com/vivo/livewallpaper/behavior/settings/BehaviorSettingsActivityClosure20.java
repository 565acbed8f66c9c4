package com.vivo.livewallpaper.behavior.settings;

/**
 * Passes the status check's success flag and code on to the activity.
 */
final class BehaviorSettingsActivityClosure20 implements WallpaperApplier.ResultCallback {
    final BehaviorSettingsActivity owner;

    BehaviorSettingsActivityClosure20(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onApplyResult(boolean success, int code) {
        BehaviorSettingsActivity.access$2000(this.owner, success, code);
    }
}
