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
    public final void onShow(android.content.DialogInterface dialogInterface)
    {
        AlertDialog alertDialog = (AlertDialog)dialogInterface;
        // -1 is BUTTON_POSITIVE, -2 is BUTTON_NEGATIVE; both exist only once the dialog is
        // showing.
        Button button = alertDialog.getButton(-1);
        button.setBackground(owner.context.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
        button.setTextColor(owner.context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
        button.getPaint().setFontVariationSettings("'wght' 700");
        Button button1 = alertDialog.getButton(-2);
        button1.setTextColor(owner.context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
        button1.getPaint().setFontVariationSettings("'wght' 600");
    }
}
