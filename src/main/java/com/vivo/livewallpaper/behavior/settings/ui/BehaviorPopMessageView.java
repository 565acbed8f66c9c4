/*
 * Draws a blue speech bubble behind its children and can hide it with a shrink-and-fade animation.
 * dispatchDraw fills a rounded rectangle over all but the bottom 8 dp, then a 14 dp wide downward
 * arrow in that strip, placed 8 dp from the left edge, or from the right edge in RTL layouts.
 * hideWithAnimation sets animating, and PopMessageHideListener makes the view GONE and clears the
 * flag when the animation ends.
 */
package com.vivo.livewallpaper.behavior.settings.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.vivo.livewallpaper.behavior.settings.BehaviorUtils;

public class BehaviorPopMessageView extends FrameLayout {
    private int leftOffset = -1;
    private int bottomOffset = -1;
    public boolean animating = false;
    /**
     * Reused on every draw; dispatchDraw resets its color, antialiasing and style each time.
     */
    private Paint bubblePaint = new Paint();

    public BehaviorPopMessageView(Context context) {
        super(context);
    }

    public BehaviorPopMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Clears the animating flag once the hide animation has ended.
    static boolean clearAnimating(BehaviorPopMessageView view) {
        view.animating = false;
        return false;
    }

    /**
     * Shrinks and fades the bubble over 300 ms toward the arrow-side bottom corner; does nothing
     * if already gone or mid-hide. PopMessageHideListener sets GONE at the end.
     */
    public final void hideWithAnimation() {
        if (getVisibility() == View.GONE) {
            return;
        }
        if (animating) {
            return;
        }
        animating = true;
        Animation scaleAnim;
        Animation alphaAnim;
        float pivotX;
        // Pivot at 10% of the width from the left (90% in RTL) on the bottom edge, the corner
        // where dispatchDraw places the arrow.
        if (BehaviorUtils.isRtlLayout()) {
            pivotX = 0.9f;
        } else {
            pivotX = 0.1f;
        }
        scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnim.setDuration(300);
        PathInterpolator scaleAnimInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f);
        scaleAnim.setInterpolator(scaleAnimInterpolator);
        alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f);
        alphaAnim.setInterpolator(interpolator);
        alphaAnim.setDuration(300);
        // false lets each child animation keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);
        animationSet.setAnimationListener(new PopMessageHideListener(this));
        startAnimation(animationSet);
    }

    /**
     * The bubble is painted before super.dispatchDraw so the children appear on top of it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int popBottomHeight = BehaviorUtils.dpToPx(getContext(), 8.0f);
        int arrowWidth = BehaviorUtils.dpToPx(getContext(), 14.0f);
        int radius = BehaviorUtils.dpToPx(getContext(), 5.0f);
        bubblePaint.setColor(0xFF579CF8);
        bubblePaint.setAntiAlias(true);
        bubblePaint.setStyle(Paint.Style.FILL);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        RectF rectF;

        rectF = new RectF(0.0f, 0.0f, width, height - popBottomHeight);
        canvas.drawRoundRect(rectF, radius, radius, bubblePaint);
        int arrowLft = BehaviorUtils.dpToPx(getContext(), 8.0f);
        if (BehaviorUtils.isRtlLayout()) {
            // RTL example: with width 200 px, 8 dp = 24 px and 14 dp = 42 px, the arrow starts at
            // 200 - 24 - 42 = 134.
            arrowLft = width - arrowLft - arrowWidth;
        }
        Path path = new Path();

        path.moveTo((float) (arrowLft), (float) (height - popBottomHeight));
        // The tip sits at the middle of the arrow (integer half of its width) on the view's bottom
        // edge, since height - 8 dp + 8 dp = height.
        path.lineTo(arrowLft + (arrowWidth / 2), (float) (height - popBottomHeight + popBottomHeight));
        path.lineTo((float) (arrowLft + arrowWidth), (float) (height - popBottomHeight));
        canvas.drawPath(path, bubblePaint);
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setBottomOffset(int offset) {
        bottomOffset = offset;
    }

    public void setLeftOffset(int offset) {
        leftOffset = offset;
    }
}
