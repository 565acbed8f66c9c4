package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.content.DialogInterface;

/**
 * Like AClosure, it dismisses without notifying the listener.
 */
public final class AClosure3 implements DialogInterface.OnClickListener {
    final DeleteConfirmDialog owner;

    public AClosure3(DeleteConfirmDialog parent) {
        owner = parent;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }
}
