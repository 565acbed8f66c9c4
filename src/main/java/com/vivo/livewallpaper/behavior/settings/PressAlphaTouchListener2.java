package com.vivo.livewallpaper.behavior.settings;

import android.view.MotionEvent;
import android.view.View;

final class PressAlphaTouchListener2 implements View.OnTouchListener {
    final BehaviorSettingsActivity owner;

    PressAlphaTouchListener2(BehaviorSettingsActivity activity) {
        owner = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean consume = false;
        // Down (0) dims the view to 30% alpha; up (1), cancel (3) and outside (4) restore it.
        // Returning false leaves the event to the click listener.
        switch (event.getAction()) {
            case 0:
                v.setAlpha(0.3f);
                return consume;
            case 1:
            case 3:
            case 4:
                v.setAlpha(1.0f);
                return consume;
            default:
                return consume;
        }
    }
}
