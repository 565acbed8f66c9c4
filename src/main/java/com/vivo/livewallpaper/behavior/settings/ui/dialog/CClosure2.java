package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.content.DialogInterface;

public final class CClosure2 implements DialogInterface.OnClickListener {
    final SportSettingPromptDialog owner;

    public CClosure2(SportSettingPromptDialog parent) {
        owner = parent;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        // Not null-checked, unlike the other closures; a null listener throws here after the
        // dismiss.
        owner.listener.onDismissed();
    }
}
