/*
 * Groups the AlertDialog, the Context and an optional OkCancelListener that the button and show
 * handlers use; the listener receives onOk or onCancel after the dialog is dismissed.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Holds the state that the OkCancelDialog*Listener classes read.
 */
public final class OkCancelDialog {
    public AlertDialog dialog;
    public Context context;
    OkCancelListener listener;

    public OkCancelDialog(Context parent_context, OkCancelListener listener) {
        context = parent_context;
        this.listener = listener;
    }

    public interface OkCancelListener {
        void onCancel();
        void onOk();
    }
}
