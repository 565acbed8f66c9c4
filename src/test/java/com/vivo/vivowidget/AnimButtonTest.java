package com.vivo.vivowidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimButtonTest {

    @Test
    public void pressShrinksAndTintsThenReleaseRestores() {
        AnimButton button = new AnimButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        button.setBackground(new ColorDrawable(Color.WHITE));
        button.setAllowAnim(true);
        // Narrower than two thirds of the screen: the deeper 0.85 press scale applies.
        button.layout(0, 0, 100, 50);

        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0.85f, button.getScaleX(), 0.001f);
        assertEquals(0.85f, button.getScaleY(), 0.001f);
        assertEquals(0xffcacaca, button.currentTint);

        button.onTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1.0f, button.getScaleX(), 0.001f);
        assertEquals(0xffffffff, button.currentTint);
    }
}
