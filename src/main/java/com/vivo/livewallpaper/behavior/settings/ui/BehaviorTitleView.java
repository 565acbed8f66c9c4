/*
 * Extends the BbkTitleView title bar with two pass-through constructors and a
 * setCenterTextColor(Drawable) whose body changes nothing.
 */
package com.vivo.livewallpaper.behavior.settings.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.vivo.common.BbkTitleView;

public class BehaviorTitleView extends BbkTitleView {

    public BehaviorTitleView(Context context) {
        super(context);
    }

    public BehaviorTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterTextColor(Drawable drawable) {
    }

}
