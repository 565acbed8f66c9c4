/*
 * Finishes a BehaviorPopMessageView hide: when the animation set ends it makes the bubble GONE and
 * clears its animating flag, so a later hideWithAnimation can run once the view is shown again.
 * Start and repeat events are ignored.
 */
package com.vivo.livewallpaper.behavior.settings.ui;

import android.view.View;
import android.view.animation.Animation;

public final class PopMessageHideListener implements Animation.AnimationListener {

    final BehaviorPopMessageView popView;

    public PopMessageHideListener(BehaviorPopMessageView view) {
        this.popView = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        popView.setVisibility(View.GONE);
        BehaviorPopMessageView.clearAnimating(popView);
    }
}
