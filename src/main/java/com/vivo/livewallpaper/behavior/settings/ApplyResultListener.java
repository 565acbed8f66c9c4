package com.vivo.livewallpaper.behavior.settings;

/**
 * Passes the status check's success flag and code on to the activity.
 */
final class ApplyResultListener implements WallpaperApplier.ResultCallback {
    final BehaviorSettingsActivity owner;

    ApplyResultListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onApplyResult(boolean success, int code) {
        BehaviorSettingsActivity.applyWallpaperEnd(this.owner, success, code);
    }
}
