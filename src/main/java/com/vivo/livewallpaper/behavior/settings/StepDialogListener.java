/*
 * Answers the step dialog. OK first marks it agreed on the activity, then writes the activity's
 * stepDialogState to system settings, so the value written is the state after that call. Cancel
 * closes the screen through delayFinish.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.provider.Settings;

import com.vivo.livewallpaper.behavior.settings.ui.dialog.OkCancelDialog;

final class StepDialogListener implements OkCancelDialog.OkCancelListener {
    final BehaviorSettingsActivity owner;

    StepDialogListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onOk() {
        BehaviorSettingsActivity.setStepDialogAgreed(this.owner);
        Settings.System.putInt(this.owner.getApplicationContext().getContentResolver(), "behavior_step_dialog_state", this.owner.stepDialogState);
    }

    @Override
    public final void onCancel() {
        this.owner.delayFinish();
    }
}
