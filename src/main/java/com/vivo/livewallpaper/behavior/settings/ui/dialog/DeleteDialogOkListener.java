/*
 * Closes the delete confirmation dialog on click, leaving the owner's ConfirmListener uncalled,
 * unlike DeleteDialogConfirmListener.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.content.DialogInterface;

public final class DeleteDialogOkListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialog owner;

    public DeleteDialogOkListener(DeleteConfirmDialog parent) {
        owner = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
    }
}
