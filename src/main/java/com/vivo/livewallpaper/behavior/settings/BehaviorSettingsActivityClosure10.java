package com.vivo.livewallpaper.behavior.settings;

import android.view.View;

/**
 * Click handler that closes the settings screen through the activity's delayed finish instead of
 * finishing at once.
 */
final class BehaviorSettingsActivityClosure10 implements View.OnClickListener {
    final BehaviorSettingsActivity owner;

    BehaviorSettingsActivityClosure10(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        this.owner.delayFinish();
    }
}
