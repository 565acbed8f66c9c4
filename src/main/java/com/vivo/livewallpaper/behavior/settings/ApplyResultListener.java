package com.vivo.livewallpaper.behavior.settings;

/**
 * Passes the apply result's success flag and wallpaper id on to the activity.
 */
final class ApplyResultListener implements WallpaperApplier.ResultCallback {
    final BehaviorSettingsActivity owner;

    ApplyResultListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onApplyResult(boolean success, int wallpaperId) {
        // No state is kept here; the static applyWallpaperEnd gets the owner and both values
        // unchanged.
        BehaviorSettingsActivity.applyWallpaperEnd(this.owner, success, wallpaperId);
    }
}
