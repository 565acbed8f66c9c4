/*
 * Called when the sport settings prompt is dismissed; it logs the cancel and closes the settings
 * screen through the activity's delayFinish.
 */
package com.vivo.livewallpaper.behavior.settings;

import com.vivo.livewallpaper.behavior.settings.ui.dialog.SportSettingPromptDialog;
import com.vivo.livewallpaper.behavior.util.Logger;

final class SportPromptListener implements SportSettingPromptDialog.PromptListener {
    final BehaviorSettingsActivity owner;

    SportPromptListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onDismissed() {
        Logger.logDebug("BehaviorSettingsActivity", "[initApplyButton.PromptDialog.onClickCancel]");
        this.owner.delayFinish();
    }
}
