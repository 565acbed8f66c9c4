/*
 * Opens the activity's target-step list dialog on click, but only while the selected container is
 * visible and the dialog is not already showing, so repeated taps do not show it twice.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.view.View;

import com.vivo.livewallpaper.behavior.util.Logger;

final class TargetDialogOpenListener implements View.OnClickListener {
    final BehaviorSettingsActivity owner;

    TargetDialogOpenListener(BehaviorSettingsActivity activity) {
        owner = activity;
    }

    @Override
    public final void onClick(View v) {
        Logger.logDebug("BehaviorSettingsActivity", "[onClick]:Behavior target dialog show");
        if (owner.isSelectedContainerVisible() && !owner.targetListDialog.isDialogShowing()) {
            owner.targetListDialog.show();
        }
    }
}
