package com.vivo.playersdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A {@link FrameLayout} that resizes itself to match a specified aspect ratio.
 */
public final class AspectRatioFrameLayout extends FrameLayout {
    private float aspectRatio;
    private int resizeMode = VivoPlayerView.VIEW_MODE_FIT;

    /**
     * Resize modes: 0 fits the ratio inside the measured size, 1 keeps the width,
     * 2 keeps the height, 3 fills the measured size without adjusting.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResizeMode {
    }

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (resizeMode == VivoPlayerView.VIEW_MODE_FILL || aspectRatio <= 0) {
            // Fill mode, or aspect ratio not set.
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // This is float division, so a zero height gives Infinity instead of throwing.
        float viewAspectRatio = (float) width / height;
        // Positive when the target ratio is wider than the view, negative when narrower. Example:
        // a 16:9 target (about 1.778) in a 1000x1000 view gives 0.778, so the default mode cuts
        // the height to 562.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= 0.01f) {
            // We're within the allowed tolerance.
            return;
        }

        switch (resizeMode) {
            case VivoPlayerView.VIEW_MODE_FIX_WIDTH:
                // Keep the width, derive the height.
                height = (int) (width / aspectRatio);
                break;
            case VivoPlayerView.VIEW_MODE_FIT_HEIGHT:
                // Keep the height, derive the width.
                width = (int) (height * aspectRatio);
                break;
            default:
                if (aspectDeformation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
        }
        // Second measure pass that forces the derived size on this view and its children.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Set the aspect ratio that this {@link AspectRatioFrameLayout} should enforce..
     *
     * @param widthHeightRatio The width to height ratio.
     */
    public final void setAspectRatio(float widthHeightRatio) {
        // Changes under 1e-6 are ignored, so setting the same ratio again does not trigger a
        // layout pass.
        if (Math.abs(aspectRatio - widthHeightRatio) > 1e-06) {
            aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    /**
     * Set resize mode
     */
    public final void setResizeMode(@ResizeMode int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

}
