package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.content.DialogInterface;

/**
 * Button handler that closes the sport prompt and then calls the owner's listener with
 * onDismissed.
 */
public final class SportPromptCancelListener implements DialogInterface.OnClickListener {
    final SportSettingPromptDialog owner;

    public SportPromptCancelListener(SportSettingPromptDialog parent) {
        owner = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
        // Not null-checked, unlike the other dialog listeners; a null listener throws here after the
        // dismiss.
        owner.listener.onDismissed();
    }
}
