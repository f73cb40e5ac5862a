/*
 * ScrollView that reports scroll-position changes and the start of each drag to optional
 * listeners. onScrollChanged forwards every position change after the superclass has handled it.
 * onTouchEvent keeps an isScrolling flag so the start listener fires once per gesture. Touch
 * handling itself is still left to ScrollView.
 */
package com.sollenex.android.stockmodule.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class StockSNBScrollView extends ScrollView {
	private OnScrollChangedListener scrollChangedListener;
	private OnStartScrollListener startScrollListener;
	/**
	 * True from the first move of a gesture until that gesture's up or cancel.
	 */
	private boolean isScrolling = false;

	public StockSNBScrollView(Context context) {
		super(context);
	}

	public StockSNBScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StockSNBScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null) {
			// Passes the new and old horizontal and vertical scroll positions in pixels; this also
			// fires for programmatic scrolls, not only for touch.
			scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public OnScrollChangedListener getScrollChangedListener() {
		return scrollChangedListener;
	}

	public void setScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
		this.scrollChangedListener = scrollChangedListener;
	}

	public OnStartScrollListener getStartScrollListener() {
		return startScrollListener;
	}

	public void setStartScrollListener(OnStartScrollListener startScrollListener) {
		this.startScrollListener = startScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// getAction includes the pointer index for secondary-pointer events, so those events match
		// no case and leave the flag unchanged.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// onStartScroll fires once per gesture, on the first move after an up or cancel.
				if (!isScrolling) {
					isScrolling = true;
					if (startScrollListener != null) {
						startScrollListener.onStartScroll();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// ACTION_UP and ACTION_CANCEL reset the flag, so the next gesture reports its
				// start.
				isScrolling = false;
				break;

		}
		return super.onTouchEvent(ev);
	}

	public interface OnStartScrollListener {
		void onStartScroll();
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
