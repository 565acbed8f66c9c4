/*
 * Runs when an OkCancelDialog appears and restyles both of its buttons from the owner's resources.
 * The positive button gets the OK background and text colors at font weight 700, and the negative
 * button gets the cancel text colors at weight 600.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.vivo.livewallpaper.behavior.R;

/**
 * Same button styling as DeleteDialogShowListener but with the OK look, and it has no dangerous
 * variant.
 */
public final class OkCancelDialogShowListener implements DialogInterface.OnShowListener {
    final OkCancelDialog owner;

    public OkCancelDialogShowListener(OkCancelDialog parent) {
        owner = parent;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface)
    {
        // The cast requires an AlertDialog, and both buttons must have been set on it, or
        // getButton returns null.
        AlertDialog alertDialog = (AlertDialog)dialogInterface;
        // Both buttons exist only once the dialog is showing.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setBackground(owner.context.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
        button.setTextColor(owner.context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
        button.getPaint().setFontVariationSettings("'wght' 700");
        Button button1 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button1.setTextColor(owner.context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
        button1.getPaint().setFontVariationSettings("'wght' 600");
    }
}
