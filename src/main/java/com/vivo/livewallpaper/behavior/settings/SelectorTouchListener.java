/*
 * Sends every touch on the selector area to the activity's selector gesture detector and returns
 * true, so it keeps receiving each whole gesture.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.view.MotionEvent;
import android.view.View;

final class SelectorTouchListener implements View.OnTouchListener {
    final BehaviorSettingsActivity owner;

    SelectorTouchListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.owner.selectorGestureDetector.onTouchEvent(event);
        return true;
    }
}
