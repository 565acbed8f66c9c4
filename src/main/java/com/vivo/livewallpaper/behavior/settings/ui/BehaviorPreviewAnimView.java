/*
 * An ImageView subclass with no behavior of its own; each of its three constructors passes its
 * arguments to the matching ImageView constructor.
 */
package com.vivo.livewallpaper.behavior.settings.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BehaviorPreviewAnimView extends ImageView {

    public BehaviorPreviewAnimView(Context context) {
        super(context);
    }

    public BehaviorPreviewAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BehaviorPreviewAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
