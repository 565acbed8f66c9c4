/*
 * Button that shrinks and darkens its background while pressed and springs back on release, when
 * the ROM reports version 12 or later or setAllowAnim(true) was called. Styled attributes set
 * scales, interpolators, durations and the pressed tint at construction. onLayout then builds the
 * press animator set, whose update listeners record the current tint and scale. onTouchEvent plays
 * that set on down; on up or cancel it builds a release set starting from the recorded values, so
 * an interrupted press reverses smoothly from where it stopped.
 */
package com.vivo.vivowidget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import com.vivo.resources.R;

import java.lang.reflect.Method;

public class AnimButton extends Button {
    // 正常态的背景颜色
    private static int startTintColor = 0xffffffff;

    /**
     * Like the other static fields here, this is shared by every AnimButton, so each construction
     * through initAttributes overwrites it for all instances.
     */
    private static int endTintColor;

    private static float normalScale = 1.0f;

    /**
     * Target scale at full press, read from attributes with a 0.95 default and lowered in onLayout
     * for narrow buttons.
     */
    private float pressScaleX;

    private float pressScaleY;

    // 属性动画interpolator
    private static PathInterpolator upInterpolator;
    private static PathInterpolator downInterpolator;

    // 抬起时长
    private static int upDuration;
    // 按下时长
    private static int downDuration;
    private boolean isRomSupported;// 是否系统支持
    private boolean allowAnim = false; // 本地开关
    private int screenWidth;
    private int screenHeight;
    private float minWidthRatio = 0.67f;
    private AnimatorSet pressAnimator;
    private AnimatorSet releaseAnimator;
    /**
     * currentTint is written by both the press and release animators, the scales only by the press
     * animator; the release animation starts from these values.
     */
    int currentTint;

    float currentScaleX;
    float currentScaleY;

    /**
     * Skips initAttributes, so the press scale, screen size and ROM flag keep their field defaults
     * (0, 0, false), and animation runs only after setAllowAnim(true).
     */
    public AnimButton(Context context) {
        super(context);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);

    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(21)
    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes not set on the view fall back to the AnimButton style resource, then to the
        // literal defaults below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimButton, 0, R.style.AnimButton);
        pressScaleX = a.getFloat(R.styleable.AnimButton_X_SCALE, 0.95f);
        pressScaleY = a.getFloat(R.styleable.AnimButton_Y_SCALE, 0.95f);
        int upInterpolatorId = a.getResourceId(R.styleable.AnimButton_UP_INTERPOLATOR,
                R.anim.vigour_button_touch_up_interpolator);
        upInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context,
                upInterpolatorId);
        int downInterpolatorId = a.getResourceId(R.styleable.AnimButton_DOWN_INTERPOLATOR,
                R.anim.vigour_button_touch_down_interpolator);
        downInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context,
                downInterpolatorId);
        upDuration = a.getInteger(R.styleable.AnimButton_UP_DURATION, 250);
        downDuration = a.getInteger(R.styleable.AnimButton_DOWN_DURATION, 300);
        endTintColor = a.getColor(R.styleable.AnimButton_END_TINT_COLOR, 0xffcacaca);
        a.recycle();

        // ====系统支持的判断，支持的条件只包括是否落实12及以上====
        float romVersion = 12.0f;
        // Reads the ROM version reflectively. If the class or method is absent, or the result is
        // not a Float, the exception is swallowed and the 12.0 default applies, so such devices
        // count as supported.
        try {
            Class<?> c = Class.forName("android.os.FtBuild");
            Method m = c.getMethod("getRomVersion");
            romVersion = (float)m.invoke(null);
        } catch (Exception e) {}

        isRomSupported = (romVersion >= 12.0f);

        // 获取屏幕宽高
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Screen size is captured once here; onLayout compares the button width against it.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @TargetApi(21)
    public final void applyTint(int tintColor) {
        // Requires a background drawable. The tint is multiplied onto it, so the white start color
        // leaves it unchanged and the gray end color darkens it.
        Drawable background = this.getBackground();
        background.setTint(tintColor);
        background.setTintMode(PorterDuff.Mode.MULTIPLY);
        this.setBackground(background);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A button narrower than 67% of the screen uses a deeper press scale. For example, on a
        // 1080 px screen that is below 723.6 px.
        if(getWidth() < screenWidth * minWidthRatio){
            // This only ever lowers the scale; a later, wider layout does not restore the
            // attribute value.
            pressScaleX = 0.85f;
            pressScaleY = 0.85f;
        }

        // 背景颜色属性动画
        ObjectAnimator bgColorAnim = ObjectAnimator.ofArgb(this, "color", startTintColor, endTintColor);
        // X
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", normalScale, pressScaleX);
        // Y
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", normalScale, pressScaleY);
        // 组合动画
        pressAnimator = new AnimatorSet();
        // The press animator is rebuilt on every layout, so it always uses the latest press scale.
        pressAnimator.setDuration(downDuration);
        pressAnimator.setInterpolator(downInterpolator);
        pressAnimator.playTogether(bgColorAnim, scaleXAnim, scaleYAnim);

        // 添加属性动画监听，在回调中去设置颜色
        bgColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentTint = (int)animation.getAnimatedValue();
                applyTint(currentTint);
            }
        });

        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Recorded so a release can start from wherever the press animation stopped.
                currentScaleX = (float)animation.getAnimatedValue();
            }
        });
        scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleY = (float)animation.getAnimatedValue();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Animation requires the view to be enabled plus either ROM support or the local
                // switch; the event still reaches super either way.
                if (isEnabled() && (isRomSupported || allowAnim)) {
                    if (releaseAnimator != null) {
                        // The release animation is cancelled first, so it stops driving scale and
                        // tint before the press restarts from the normal scale.
                        releaseAnimator.cancel();
                    }
                    if (pressAnimator != null) {
                        pressAnimator.cancel();
                        // 开始按下动画
                        pressAnimator.start();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Same gate as on down. The release duration below scales with how far the press
                // got: with upDuration 250 and pressScaleX 0.95, a press stopped at 0.97 releases
                // in about 250 × 0.03 / 0.05 = 150 ms, and a full press in 250 ms.
                if (isEnabled() && (isRomSupported || allowAnim)) {
                    if (pressAnimator != null) {
                        // Stops the press where it is; the values its listeners last captured
                        // become the release start.
                        pressAnimator.cancel();
                    }
                    // 背景颜色属性动画
                    ObjectAnimator bgColorAnim = ObjectAnimator.ofArgb(this, "color", currentTint, startTintColor);
                    // X
                    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", currentScaleX, normalScale);
                    // Y
                    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", currentScaleY, normalScale);
                    // 组合动画
                    releaseAnimator = new AnimatorSet();
                    // 抬起时长按已缩小量与完整按下缩小量之比换算
                    releaseAnimator.setDuration((int)(upDuration * (normalScale - currentScaleX)
                            / (normalScale - pressScaleX)));
                    releaseAnimator.setInterpolator(upInterpolator);
                    releaseAnimator.playTogether(bgColorAnim, scaleXAnim, scaleYAnim);
                    // 添加属性动画监听，在回调中去设置颜色
                    bgColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            currentTint = (int)animation.getAnimatedValue();
                            applyTint(currentTint);
                        }
                    });

                    // 开始抬起动画
                    releaseAnimator.start();
                }
                break;
            default:
                break;
        }
        // Returning super's result keeps normal click and pressed-state handling, so the animation
        // never consumes the event.
        return super.onTouchEvent(event);
    }

    /**
     * Local switch that enables the animation even when the ROM check failed.
     */
    public void setAllowAnim(boolean allow) {
        allowAnim = allow;
    }
}
