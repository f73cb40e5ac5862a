/*
 * Horizontal scroll view that forwards its scroll offsets to an OptionTAdapter, gated by the
 * noPress flag. While the flag is false, the next scroll change is swallowed and sets the flag
 * again.
 */
package com.sollenex.stock.option.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sollenex.stock.option.adapter.OptionTAdapter;

public class SyncHorizontalScrollViewRight extends HorizontalScrollView {
	private OptionTAdapter adapter;
	private boolean noPress;

	public SyncHorizontalScrollViewRight(Context context) {
		this(context, null);
	}

	public SyncHorizontalScrollViewRight(Context context, AttributeSet attrs) {
		super(context, attrs);

		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(HorizontalScrollView.FOCUS_LEFT);
				noPress = false;
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A touch or one swallowed change sets noPress. Clearing it through setNoPressBollean
		// before a programmatic scroll drops only the next callback.
		if (adapter != null && noPress) {
			adapter.syncFromRightScroll(l, t, oldl, oldt);
		} else {
			noPress = true;
		}
	}

	public void setScrollView(OptionTAdapter adapter) {
		this.adapter = adapter;
	}

	public void setNoPressBollean(boolean noPress) {
		this.noPress = noPress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		noPress = true;
		return super.onTouchEvent(event);
	}
}
