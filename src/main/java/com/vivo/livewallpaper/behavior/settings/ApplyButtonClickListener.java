/*
 * Handles taps on the apply button. It ignores taps while the wallpaper selector is hidden and
 * shows a toast when wallpaper changes are forbidden. Otherwise it checks the step count, raises a
 * sport prompt for three of its error codes, then applies through the activity's static apply
 * method once the parsed OS version reaches the activity's minimum. All the state it reads and
 * writes lives on the owning BehaviorSettingsActivity.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.vivo.datashare.permission.ErrorCode;
import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.SportPromptCancelListener;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.SportPromptOpenListener;
import com.vivo.livewallpaper.behavior.settings.ui.dialog.SportSettingPromptDialog;
import com.vivo.livewallpaper.behavior.util.Logger;

final class ApplyButtonClickListener implements View.OnClickListener {
    final BehaviorSettingsActivity owner;

    ApplyButtonClickListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        Logger.logDebug("BehaviorSettingsActivity", "[initApplyButton.onClick]");
        // When the selector container is hidden the desk preview is showing, so the tap does
        // nothing.
        if (!this.owner.isSelectedContainerVisible()) {
            return;
        } else if (BehaviorUtils.isDisallowSetWallpaper(this.owner.getApplicationContext())) {
            Toast.makeText(this.owner.getApplicationContext(), this.owner.getResources().getString(R.string.wallpaper_setting_forbidden), Toast.LENGTH_SHORT).show();
        } else {
            // queryTodayStep returns a step count or an ErrorCode value, and only the three codes
            // compared here open the prompt.
            int step = this.owner.stepProvider.queryTodayStep();
            if (step == ErrorCode.ERROR_JOVI_SWITCH_CLOSE
                    || step == ErrorCode.ERROR_JOVI_PERMISSION_NOT_AUTHORIZATION
                    || step == ErrorCode.ERROR_JOVI_SPORT_SERVICE_CLOSE) {
                Logger.logDebug("BehaviorSettingsActivity", "[initApplyButton.onClick.queryTodayStep] step= " + step);
                // Skips building a second dialog while one is already on screen.
                if (!this.owner.sportPromptDialog.isDialogShowing()) {
                    SportSettingPromptDialog promptDialog = this.owner.sportPromptDialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(promptDialog.context, 51314692);
                    builder.setTitle(R.string.prompt_dialog_title);
                    builder.setMessage(R.string.prompt_dialog_description);
                    builder.setPositiveButton(R.string.prompt_dialog_open, new SportPromptOpenListener(promptDialog));
                    builder.setNegativeButton(R.string.prompt_dialog_cancel, new SportPromptCancelListener(promptDialog));
                    // The built dialog is kept on the prompt helper, which then holds the dialog
                    // it shows.
                    promptDialog.dialog = builder.create();
                    promptDialog.dialog.setCanceledOnTouchOutside(true);
                    promptDialog.dialog.show();
                }
            }

            // Float.parseFloat throws NumberFormatException if the version string is not a number,
            // and NullPointerException if it is null.
            float osVersion = Float.parseFloat(BehaviorUtils.getOsVersion());
            if (osVersion >= BehaviorSettingsActivity.minOsVersion) {
                BehaviorSettingsActivity.applyWallpaperStart(this.owner);
            } else {
                Toast.makeText(this.owner, this.owner.getString(R.string.set_wallpaper_fail), Toast.LENGTH_SHORT).show();
                Logger.logError("BehaviorSettingsActivity", "osVersion is not Os2.0: " + osVersion);
            }
        }
    }
}
