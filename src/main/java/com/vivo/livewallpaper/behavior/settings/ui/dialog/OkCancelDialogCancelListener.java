/*
 * Handles the cancel button by closing the dialog first and then calling OkCancelListener.onCancel
 * when the owner has one; with a null listener it only closes the dialog.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.content.DialogInterface;

public final class OkCancelDialogCancelListener implements DialogInterface.OnClickListener {
    final OkCancelDialog owner;

    public OkCancelDialogCancelListener(OkCancelDialog parent) {
        owner = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
        if(owner.listener != null)
            owner.listener.onCancel();
    }
}
