/*
 * Handles the OK button of an OkCancelDialog by closing the dialog and, if the owner has an
 * OkCancelListener, calling its onOk; with a null listener it only closes the dialog.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.content.DialogInterface;

public final class OkCancelDialogOkListener implements DialogInterface.OnClickListener {
    final OkCancelDialog owner;

    public OkCancelDialogOkListener(OkCancelDialog parent) {
        owner = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        // Dismisses before the callback, as in OkCancelDialogCancelListener.
        dialogInterface.dismiss();
        if(owner.listener != null)
            owner.listener.onOk();
    }
}
