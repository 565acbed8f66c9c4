/*
 * Groups the dialog, the context and the PromptListener used by the sport prompt's button
 * handlers; the open handler launches an activity through the context, and the cancel handler
 * calls onDismissed.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Prompts the user toward sport settings; SportPromptOpenListener and SportPromptCancelListener
 * hold its button actions.
 */
public final class SportSettingPromptDialog {
    public AlertDialog dialog;
    public Context context;
    PromptListener listener;

    public SportSettingPromptDialog(Context parentContext, PromptListener listener) {
        context = parentContext;
        this.listener = listener;
    }

    public interface PromptListener {
        void onDismissed();
    }

    /**
     * Returns false until a dialog has been assigned to the public field.
     */
    public final boolean isDialogShowing() {
        if (dialog != null)
        {
            return dialog.isShowing();
        } else
        {
            return false;
        }
    }
}
