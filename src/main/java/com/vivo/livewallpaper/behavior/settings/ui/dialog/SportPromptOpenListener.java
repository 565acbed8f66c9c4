/*
 * Handles the sport prompt's open button by closing the prompt and starting a VIEW intent for a
 * fixed URI through the owner's context; the owner's PromptListener is not called here.
 */
package com.vivo.livewallpaper.behavior.settings.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class SportPromptOpenListener implements DialogInterface.OnClickListener {
    final SportSettingPromptDialog owner;

    public SportPromptOpenListener(SportSettingPromptDialog parent) {
        owner = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("assistant://assistant.example/guide?from=behavior&to=sportsetting&parm=''"));
        // CLEAR_TOP finishes any activities above a matching one already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException.
        owner.context.startActivity(intent);
    }
}
