package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the compose editors: a vertical box whose inner views hand their touches to the
 * screen's listener (set by setOnScrollViewTouchListener, possibly after the views are built).
 */
public abstract class SNBBaseEditor extends LinearLayout {

    private View.OnTouchListener scrollViewTouchListener;

    /** Given to the inner views; forwards to the screen's listener once there is one. */
    protected final View.OnTouchListener touchListener = this::onInnerTouch;

    public SNBBaseEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setOnScrollViewTouchListener(View.OnTouchListener listener) {
        scrollViewTouchListener = listener;
    }

    private boolean onInnerTouch(View v, MotionEvent event) {
        return scrollViewTouchListener != null && scrollViewTouchListener.onTouch(v, event);
    }

    public abstract void hideKeyboard();
}
