/*
 * Gives pressed feedback by dimming the touched view to 30% opacity on press and restoring full
 * opacity on release, cancel or outside touch. Every branch returns false, so the touch is never
 * consumed and the view's own click handling still runs.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.view.MotionEvent;
import android.view.View;

final class PressAlphaTouchListener implements View.OnTouchListener {
    final BehaviorSettingsActivity owner;

    PressAlphaTouchListener(BehaviorSettingsActivity activity) {
        owner = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.3f);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                v.setAlpha(1.0f);
                return false;
            default:
                return false;
        }
    }
}
