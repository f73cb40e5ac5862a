/*
 * Base View click listener for subclasses that implement onSingleClick; onClick passes every click
 * straight through to it. The constructors store an interval, 500 by default, and a fast-click
 * flag that defaults to false.
 */
package com.sollenex.android.stockmodule.click;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
	private long debounceInterval = 500L;
	private boolean fastClickAllowed = false;

	public DebouncedClickListener(long debounceInterval) {
		this.debounceInterval = debounceInterval;
	}

	public DebouncedClickListener() {
		this(500L);
	}

	public DebouncedClickListener(long debounceInterval, boolean fastClickAllowed) {
		this(debounceInterval);
		this.fastClickAllowed = fastClickAllowed;
	}

	@Override
	public void onClick(View view) {
		onSingleClick(view);
	}

	protected abstract void onSingleClick(View view);
}
