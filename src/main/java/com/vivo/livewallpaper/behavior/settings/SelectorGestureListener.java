/*
 * Handles taps on the wallpaper selector area. A single tap switches to the desk preview: it shows
 * the desk view, hides the selector container with a two-part exit animation, clears the title and
 * turns off list clicks, then hides the system UI 200 ms later. It is the reverse of
 * DeskGestureListener, and the other gesture callbacks return false and do nothing.
 */
package com.vivo.livewallpaper.behavior.settings;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.util.Logger;

final class SelectorGestureListener implements GestureDetector.OnGestureListener {
    final BehaviorSettingsActivity owner;

    SelectorGestureListener(BehaviorSettingsActivity activity) {
        this.owner = activity;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        Logger.logDebug("BehaviorSettingsActivity", "[onSingleTapUp] show desk preview");
        // Rapid repeat taps, and taps while the target list dialog is open, are consumed without
        // switching.
        if (BehaviorSettingsActivity.isRepeatedClick(this.owner)) {
            Logger.logWarn("BehaviorSettingsActivity", "[onSingleTapUp] not supported continue click");
            return true;
        } else if (this.owner.targetListDialog != null && this.owner.targetListDialog.isDialogShowing()) {
            return true;
        } else {
            this.owner.deskView.setVisibility(View.VISIBLE);
            Animation deskEnter = AnimationUtils.loadAnimation(this.owner, R.anim.desk_enter);
            deskEnter.setInterpolator(new PathInterpolator(0.4F, 0.0F, 0.6F, 1.0F));
            this.owner.deskView.startAnimation(deskEnter);
            this.owner.selectedContainer.setVisibility(View.GONE);
            if (this.owner.titleText != null) {
                this.owner.titleText.setText((CharSequence)null);
            }

            // List item clicks stay off until DeskGestureListener turns them back on.
            this.owner.flowerListView.setItemClickEnable(false);
            // false means each animation keeps its own interpolator instead of sharing the set's,
            // so the two PathInterpolators apply separately.
            AnimationSet exitSet = new AnimationSet(false);
            Animation containerExit = AnimationUtils.loadAnimation(this.owner, R.anim.selector_container_exit);
            containerExit.setInterpolator(new PathInterpolator(0.0F, 0.7F, 0.3F, 1.0F));
            exitSet.addAnimation(containerExit);
            Animation containerExit2 = AnimationUtils.loadAnimation(this.owner, R.anim.selector_container_exit_2);
            containerExit2.setInterpolator(new PathInterpolator(0.4F, 0.0F, 1.0F, 1.0F));
            exitSet.addAnimation(containerExit2);
            this.owner.selectedContainer.startAnimation(exitSet);
            // Set before updateRightButton, so that call runs with the flag already true.
            this.owner.systemUiHidden = true;
            this.owner.updateRightButton(this.owner.previewId);
            // Posted on the desk view's queue, so the system UI hides 200 ms later on the UI
            // thread, with the animations already started.
            this.owner.deskView.postDelayed(new HideSystemUiRunnable(this), 200L);
            return true;
        }
    }

    @Override
    public final boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
    }

    @Override
    public final boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }
}
