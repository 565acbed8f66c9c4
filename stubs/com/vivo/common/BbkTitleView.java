package com.vivo.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the OS's title bar widget (com.vivo.common.BbkTitleView, part of the vendor
 * framework): a left and a right button around a centred title, with a thin line under the bar.
 * Buttons start hidden and show what their callers set.
 */
public class BbkTitleView extends RelativeLayout {
    public static final int TITLE_BTN_BACK = 1;

    private final Button leftButton;
    private final Button rightButton;
    private final TextView centerView;
    private final View textLine;
    private int leftIcon;
    private int rightIcon;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) (56 * context.getResources().getDisplayMetrics().density);
        leftButton = addButton(context, ALIGN_PARENT_LEFT);
        rightButton = addButton(context, ALIGN_PARENT_RIGHT);
        centerView = new TextView(context);
        centerView.setTextSize(18);
        centerView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(CENTER_IN_PARENT);
        addView(centerView, lp);
        textLine = new View(context);
        LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineLp.topMargin = height - 1;
        addView(textLine, lineLp);
    }

    private Button addButton(Context context, int rule) {
        Button button = new Button(context);
        button.setVisibility(GONE);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        lp.addRule(rule);
        addView(button, lp);
        return button;
    }

    public TextView getCenterView() {
        return centerView;
    }

    public void setTextLineAlpha(float alpha) {
        textLine.setAlpha(alpha);
    }

    public void setTextLineColor(int color) {
        textLine.setBackgroundColor(color);
    }

    public void showLeftButton() {
        leftButton.setVisibility(VISIBLE);
    }

    public void setLeftButtonEnable(boolean enable) {
        leftButton.setEnabled(enable);
    }

    public void setLeftButtonIcon(int icon) {
        leftIcon = icon;
    }

    // The back icon is drawn as a word, as the OS's arrow art is not here
    public void initLeftIconButton() {
        if (leftIcon == TITLE_BTN_BACK) {
            leftButton.setText("Back");
        } else if (leftIcon != 0) {
            leftButton.setBackgroundResource(leftIcon);
        }
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void showRightButton() {
        rightButton.setVisibility(VISIBLE);
    }

    public void setRightButtonEnable(boolean enable) {
        rightButton.setEnabled(enable);
    }

    public void setRightButtonIcon(int resId) {
        rightIcon = resId;
    }

    // The icon goes with a word, so the button tells what it does
    public void initRightIconButton() {
        if (rightIcon != 0) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(rightIcon, 0, 0, 0);
            rightButton.setText("More");
        }
    }

    public Button getRightButton() {
        return rightButton;
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
