/*
 * Confirms a deletion by closing the dialog and then calling the owning DeleteConfirmDialog's
 * ConfirmListener; with a null listener the press only closes the dialog.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.content.DialogInterface;

public final class DeleteDialogConfirmListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialog owner;

    public DeleteDialogConfirmListener(DeleteConfirmDialog parent) {
        owner = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
        if(owner.listener != null)
            owner.listener.onConfirm();
    }
}
