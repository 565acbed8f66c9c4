/*
 * Handles taps on the desk preview. A single tap hides the desk view and brings the wallpaper
 * selector back with its enter animation, restoring the title, list clicks and system UI. It
 * mirrors SelectorGestureListener, which does the opposite, and every other gesture callback
 * returns false and does nothing.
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

final class DeskGestureListener implements GestureDetector.OnGestureListener {
    final BehaviorSettingsActivity owner;

    DeskGestureListener(BehaviorSettingsActivity activity) {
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
        Logger.logDebug("BehaviorSettingsActivity", "[onSingleTapUp] show desk view");
        // Taps that come too quickly after the last one, or while the target list dialog is open,
        // are consumed with no change.
        if (BehaviorSettingsActivity.isRepeatedClick(this.owner)) {
            Logger.logWarn("BehaviorSettingsActivity", "[onSingleTapUp] not supported continue click");
            return true;
        } else if (this.owner.targetListDialog != null && this.owner.targetListDialog.isDialogShowing()) {
            return true;
        } else {
            // The desk view is set GONE before its exit animation starts, and the selector's enter
            // animation starts before the selector is made visible.
            this.owner.deskView.setVisibility(View.GONE);
            Animation deskExit = AnimationUtils.loadAnimation(this.owner, R.anim.desk_exit);
            deskExit.setInterpolator(new PathInterpolator(0.4F, 0.0F, 0.6F, 1.0F));
            this.owner.deskView.startAnimation(deskExit);
            AnimationSet enterSet = new AnimationSet(false);
            Animation containerEnter = AnimationUtils.loadAnimation(this.owner, R.anim.selector_container_enter);
            containerEnter.setInterpolator(new PathInterpolator(0.25F, 0.7F, 0.3F, 1.0F));
            enterSet.addAnimation(containerEnter);
            this.owner.selectedContainer.startAnimation(containerEnter);
            this.owner.selectedContainer.setVisibility(View.VISIBLE);
            if (this.owner.titleText != null) {
                this.owner.titleText.setText(R.string.app_name);
            }

            // List items take clicks again after SelectorGestureListener turned them off while the
            // desk showed.
            this.owner.flowerListView.setItemClickEnable(true);
            // The flag is cleared before updateRightButton and showSystemUi run, so both run with
            // it already false.
            this.owner.systemUiHidden = false;
            this.owner.updateRightButton(this.owner.previewId);
            this.owner.showSystemUi();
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
