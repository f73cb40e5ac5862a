/*
 * AppBarLayout behavior that stops leftover fling motion so the app bar does not keep moving or
 * interfere with a new touch. It reaches the private field named scroller, three superclasses
 * above the runtime class, by reflection. initScroller places its own OverScroller in that field,
 * and onNestedPreScroll aborts that scroller during non-touch nested scrolls. handleInterceptTouch
 * aborts whatever scroller the field holds on each ACTION_DOWN. Reflection failures are swallowed
 * or logged, and the inherited behavior then runs unchanged.
 */
package com.sollenex.android.stockmodule.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.rensara.framework.log.debug.LogManager;

import java.lang.reflect.Field;

public class StockFixBounceBehavior extends AppBarLayout.Behavior {
	private OverScroller scroller;

	/**
	 * This constructor skips initScroller, so the scroller field here stays null and only the
	 * reflective abort on ACTION_DOWN applies.
	 */
	public StockFixBounceBehavior() {
		super();
	}

	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
		return handleInterceptTouch(parent, child, ev);
	}

	public StockFixBounceBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	private void initScroller(Context context) {
		// Guards against repeated calls, so the first scroller stays installed.
		if (scroller != null) {
			return;
		}
		scroller = new OverScroller(context);
		try {
			// Replaces scroller three superclasses above getClass() with this scroller so flings
			// can be aborted here; a subclass shifts the lookup, and any failure is swallowed.
			Field headerBehaviorField = this.getClass()
					.getSuperclass()
					.getSuperclass()
					.getSuperclass()
					.getDeclaredField("scroller");
			headerBehaviorField.setAccessible(true);
			headerBehaviorField.set(this, scroller);
		} catch (Exception e) {
		}
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy,
	                              int[] consumed, int type) {
		//关键代码，结束掉scroller的减速滚动
		if (type == ViewCompat.TYPE_NON_TOUCH) {
			if (scroller != null)
				if (scroller.computeScrollOffset()) {
					scroller.abortAnimation();
				}
			// An offset of 0 means the bar is fully expanded, so the non-touch nested scroll on
			// the target is stopped there.
			if (getTopAndBottomOffset() == 0) {
				ViewCompat.stopNestedScroll(target, type);
			}
		}

		// The superclass still runs afterward, so how dy is consumed is unchanged.
		super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);
	}

	/**
	 * 第一次Down事件后 scroller还有值 触发Touch事件会影响触摸，所以要取消掉
	 */
	public boolean handleInterceptTouch(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, MotionEvent ev) {
		// Only ACTION_DOWN aborts the scroller; every event, including that one, still goes
		// through the superclass intercept logic.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Object object = getPrivateField(this, "scroller");
			if (object != null && object instanceof OverScroller) {
				((OverScroller) object).abortAnimation();
			}
		}
		return super.onInterceptTouchEvent(coordinatorLayout, appBarLayout, ev);

	}

	/**
	 * get super private field
	 */
	private Object getPrivateField(Object o, String name) {
		// Returns null after logging any reflection failure; the caller checks the type before
		// using the result.
		Object object = null;
		try {
			Field headerBehaviorField = o.getClass()
					.getSuperclass()
					.getSuperclass()
					.getSuperclass()
					.getDeclaredField(name);
			headerBehaviorField.setAccessible(true);

			object = headerBehaviorField.get(o);
		} catch (Exception e) {
			LogManager.INSTANCE.e(e);
		}
		return object;
	}
}
