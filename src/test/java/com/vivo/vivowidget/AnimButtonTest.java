/*
 * Checks AnimButton's press feedback under Robolectric. Each test builds a white 100 by 50 button,
 * sends it touch events and runs the main looper, so the scale and the currentTint field are read
 * after the animations. The second test lowers the ROM version through the system property that
 * FtBuild reads, and expects no feedback until setAllowAnim(true).
 */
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

    private static AnimButton button() {
        AnimButton button = new AnimButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        button.setBackground(new ColorDrawable(Color.WHITE));
        // Narrower than two thirds of the screen: the deeper 0.85 press scale applies.
        button.layout(0, 0, 100, 50);
        return button;
    }

    private static void touch(AnimButton button, int action) {
        // The point (10, 10) lies inside the 100 by 50 bounds. Idling the looper for 500 ms lets
        // the press and release animations reach their end values before the asserts read them.
        button.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pressShrinksAndTintsThenReleaseRestores() {
        AnimButton button = button();
        button.setAllowAnim(true);

        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(0.85f, button.getScaleX(), 0.001f);
        assertEquals(0.85f, button.getScaleY(), 0.001f);
        assertEquals(0xffcacaca, button.currentTint);

        touch(button, MotionEvent.ACTION_UP);
        assertEquals(1.0f, button.getScaleX(), 0.001f);
        assertEquals(0xffffffff, button.currentTint);
    }

    @Test
    public void romBefore12AnimatesOnlyWhenAllowed() {
        System.setProperty("ro.vivo.rom.version", "11.0");
        try {
            AnimButton button = button();
            touch(button, MotionEvent.ACTION_DOWN);
            assertEquals(1.0f, button.getScaleX(), 0.001f);
            // The tint stays 0 just as the scale stays 1, so neither effect ran while animation
            // was not allowed.
            assertEquals(0, button.currentTint);
            touch(button, MotionEvent.ACTION_UP);

            button.setAllowAnim(true);
            touch(button, MotionEvent.ACTION_DOWN);
            assertEquals(0.85f, button.getScaleX(), 0.001f);
        } finally {
            // Cleared so that later tests get FtBuild's default ROM version of 13.0 again.
            System.clearProperty("ro.vivo.rom.version");
        }
    }
}
