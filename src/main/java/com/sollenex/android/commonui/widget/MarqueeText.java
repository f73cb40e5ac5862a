/*
 * A TextView that always reports itself as focused: every focus change is passed on as gained, and
 * window-focus changes are dropped. Focus-dependent behaviour such as marquee scrolling therefore
 * keeps running after real focus is lost.
 */
package com.sollenex.android.commonui.widget;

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

	@Override
	protected void onFocusChanged(boolean focused, int direction,
								  Rect previouslyFocusedRect) {
		super.onFocusChanged(true, direction, previouslyFocusedRect);
	}

	public boolean isFocused() {
		return true;
	}

	public void onWindowFocusChanged(boolean focused) {
	}
}
