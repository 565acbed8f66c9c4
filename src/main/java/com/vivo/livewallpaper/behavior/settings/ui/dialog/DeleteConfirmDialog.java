package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Holds the state that the DeleteDialog*Listener classes read; dangerous picks the negative
 * button's styling.
 */
public final class DeleteConfirmDialog {
    public AlertDialog dialog;
    public Boolean dangerous;
    public Context context;
    ConfirmListener listener;

    public DeleteConfirmDialog(Context parentContext, ConfirmListener listener) {
        context = parentContext;
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
