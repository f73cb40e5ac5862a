/*
 * Scroll view that takes a touch gesture from its children once the finger has moved vertically
 * further than the system touch slop. Only vertical distance decides: downX is recorded but never
 * compared.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class InterceptFlingScrollView extends SBScrollView {

  private int touchSlop;
  private int downX, downY;

  public InterceptFlingScrollView(Context context) {
    super(context);
    initTouchSlop(context);
  }

  public InterceptFlingScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initTouchSlop(context);
  }

  public InterceptFlingScrollView(Context context,
                                  AttributeSet attrs,
                                  int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initTouchSlop(context);
  }


  private void initTouchSlop(Context context) {
    ViewConfiguration config = ViewConfiguration.get(context);
    // Scaled to the device density, in pixels.
    touchSlop = config.getScaledTouchSlop();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {

    switch (ev.getAction()) {

      case MotionEvent.ACTION_DOWN:
        // Raw screen coordinates, so child offsets and the scroll position do not change the
        // measured distance.
        downX = (int) ev.getRawX();
        downY = (int) ev.getRawY();
        break;

      case MotionEvent.ACTION_MOVE:
        // For example, with a slop of 24 px and a down at y 500, a move to 530 is 30 px away and
        // is intercepted, but a move to 520 is not.
        int moveY = (int) ev.getRawY();
        // intercept vertical moves beyond the touch slop
        if (Math.abs(moveY - downY) > touchSlop) {
          return true;
        }
    }
    return super.onInterceptTouchEvent(ev);
  }


}
