/*
 * ViewPager whose swiping stays off until setScroll(true) is called. While scrolling is disabled
 * it never intercepts touches, so its children keep them, and it consumes the touches that reach
 * it without paging. setCurrentItem always switches pages without the smooth-scroll animation.
 */
package com.sollenex.android.stockmodule.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
	private boolean scrollEnabled = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollEnabled) {
			return super.onTouchEvent(ev);
		} else {
			// Returning true marks the event as handled, so parents do not receive it in
			// onTouchEvent.
			return true;
		}
	}

	public void setScroll(boolean enabled) {
		scrollEnabled = enabled;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}
}
