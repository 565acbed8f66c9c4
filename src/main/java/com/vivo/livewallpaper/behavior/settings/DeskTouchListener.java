/*
 * Feeds every touch on the desk view to the activity's desk gesture detector and returns true, so
 * the view keeps getting the rest of each gesture, including the up event that ends a tap.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.view.MotionEvent;
import android.view.View;

import com.vivo.livewallpaper.behavior.util.Logger;

final class DeskTouchListener implements View.OnTouchListener {
    final BehaviorSettingsActivity owner;

    DeskTouchListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Logger.logDebug("BehaviorSettingsActivity", "[onTouch] show control container");
        this.owner.deskGestureDetector.onTouchEvent(event);
        return true;
    }
}
