/*
 * Extends TextureView so that a detach from the window can skip the default detach handling once,
 * when flagged through setNeedChangeScreen and running below KitKat. In that case it calls a fixed
 * list of View's private cleanup methods by reflection instead of super.onDetachedFromWindow, then
 * clears the flag. On newer versions, or when the flag is unset, the normal detach runs.
 */
package com.vivo.playersdk.ui;

import android.content.Context;
import android.os.Build;
import android.view.TextureView;
import android.view.View;

import com.vivo.playersdk.common.LogEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CompatTextureView extends TextureView {
    private static final String TAG = "TextureRenderView";
    /**
     * One-shot flag: it is set from outside and reset after the special detach path runs once.
     */
    private boolean needChangeScreen = false;

    public CompatTextureView(Context context) {
        super(context);
    }

    /**
     * Looks the no-argument method up on View itself, not on this subclass, and invokes it on this
     * view. Any reflective failure is printed and logged but not rethrown, so a method that a
     * platform lacks does not stop the calls that follow.
     */
    private void callHiddenViewMethod(String methodName) {
        ReflectiveOperationException failure;
        try {
            Method m = View.class.getDeclaredMethod(methodName);
            m.setAccessible(true);
            m.invoke(this);
            return;
        } catch (IllegalAccessException e) {
            failure = e;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            failure = e;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            failure = e;
            e.printStackTrace();
        }
        LogEx.e(TAG, "IllegalAccessException", failure);
    }

    @Override
    protected void onDetachedFromWindow() {
        LogEx.i(TAG, "onDetachedFromWindow");
        // Both conditions are needed; otherwise super runs and TextureView's own detach handling
        // applies as usual.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && needChangeScreen) {
            LogEx.i(TAG, "Special Process");
            callHiddenViewMethod("removeUnsetPressCallback");
            callHiddenViewMethod("removeLongPressCallback");
            callHiddenViewMethod("removePerformClickCallback");
            callHiddenViewMethod("removeSendViewScrolledAccessibilityEventCallback");
            callHiddenViewMethod("destroyDrawingCache");
            callHiddenViewMethod("resetRtlProperties");
            callHiddenViewMethod("resetAccessibilityStateChanged");
            // Resetting here makes the next detach take the default path unless the flag is set
            // again.
            needChangeScreen = false;
        } else {
            super.onDetachedFromWindow();
        }
    }

    public void setNeedChangeScreen(boolean needChangeScreen) {
        this.needChangeScreen = needChangeScreen;
    }
}
