/*
 * Restyles the delete confirmation dialog's buttons when it appears. The positive button gets the
 * delete background, the delete text colors and font weight 700. The negative button's style
 * depends on the owner's dangerous flag.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.vivo.livewallpaper.behavior.R;

public final class DeleteDialogShowListener implements DialogInterface.OnShowListener {
    final DeleteConfirmDialog owner;

    public DeleteDialogShowListener(DeleteConfirmDialog parent) {
        owner = parent;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface)
    {
        // The dialog must be an AlertDialog with both buttons set; otherwise the cast fails or
        // getButton returns null and the next call throws.
        AlertDialog alertDialog = (AlertDialog)dialogInterface;
        // The positive button is styled as the delete action.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setBackground(owner.context.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_del, null));
        button.setTextColor(owner.context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_del, null));
        button.getPaint().setFontVariationSettings("'wght' 700");
        Button button1 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // dangerous is a boxed Boolean, so it must be set before the dialog shows. true keeps the
        // OK text color at the default weight; false uses the cancel color at weight 600.
        if(owner.dangerous.booleanValue())
        {
            button1.setTextColor(owner.context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
        } else
        {
            button1.setTextColor(owner.context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
            button1.getPaint().setFontVariationSettings("'wght' 600");
        }
    }
}
