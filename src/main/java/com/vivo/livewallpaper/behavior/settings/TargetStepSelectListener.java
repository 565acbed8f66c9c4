/*
 * Receives the step target chosen in the list dialog, stores it in the activity's targetStep and
 * shows it as decimal text in the step count view. The value is taken as the dialog gives it, with
 * no range check here.
 */
package com.vivo.livewallpaper.behavior.settings;

import com.vivo.livewallpaper.behavior.settings.ui.dialog.BehaviorListDialog;
import com.vivo.livewallpaper.behavior.util.Logger;

final class TargetStepSelectListener implements BehaviorListDialog.TargetListener {
    final BehaviorSettingsActivity owner;

    TargetStepSelectListener(BehaviorSettingsActivity activity) {
        owner = activity;
    }

    @Override
    public final void onTargetSelected(int target) {
        Logger.logDebug("BehaviorSettingsActivity", "[onChoiceItem]:Behavior target dialog choose: targetValue=" + target);
        owner.targetStep = target;
        owner.stepCountView.setText(String.valueOf(target));
    }
}
