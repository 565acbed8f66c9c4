/*
 * Button handler for the delete confirmation dialog whose only effect is closing the dialog that
 * reports the click, so pressing it backs out of the deletion.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.content.DialogInterface;

/**
 * Like DeleteDialogOkListener, it dismisses without notifying the listener.
 */
public final class DeleteDialogCancelListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialog owner;

    public DeleteDialogCancelListener(DeleteConfirmDialog parent) {
        owner = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
    }
}
