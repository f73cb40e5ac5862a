/*
 * A TextView that always claims focus. It reports isFocused as true, passes focused=true to the
 * base focus handler, and ignores window focus changes. A marquee ellipsize only scrolls while the
 * view is focused, so the scrolling continues even when focus actually moves elsewhere.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeText extends AppCompatTextView {

    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //需要复写获取焦点方法
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The real focused value is discarded; the base class always sees true.
        super.onFocusChanged(true, direction, previouslyFocusedRect);
    }

    //让其一直获取焦点
    @Override
    public boolean isFocused() {
        return true;
    }

    //需要复写，焦点发生变化时调用
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

    }
}
