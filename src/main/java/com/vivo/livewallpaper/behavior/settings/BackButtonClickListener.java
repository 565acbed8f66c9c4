/*
 * Closes the settings screen when the back button is tapped, going through the activity's
 * delayFinish rather than calling finish directly.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.view.View;

final class BackButtonClickListener implements View.OnClickListener {
    final BehaviorSettingsActivity owner;

    BackButtonClickListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        this.owner.delayFinish();
    }
}
