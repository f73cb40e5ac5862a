/*
 * Forwards the nine gesture callbacks it overrides to a delegate that can be swapped, so the
 * listener registered with a GestureDetector stays the same while the behaviour changes. The
 * default delegate is a plain SimpleOnGestureListener, which ignores events and returns false.
 */
package com.rensara.framework.image.view.zoom.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DelegatingGestureListener extends GestureDetector.SimpleOnGestureListener{
    private GestureDetector.SimpleOnGestureListener delegate;

    public DelegatingGestureListener(){
        this.delegate = new GestureDetector.SimpleOnGestureListener();
    }

    /**
     * 直接指定手势监听事件
     * @param delegate 手势监听
     */
    public void setDelegate(GestureDetector.SimpleOnGestureListener delegate){
        // Must not be null: the next forwarded callback would throw NullPointerException.
        this.delegate = delegate;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        delegate.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return delegate.onScroll(e1,e2,distanceX,distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return delegate.onFling(e1,e2,velocityX,velocityY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        delegate.onShowPress(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Return values pass through unchanged, so the delegate decides whether the detector
        // treats an event as consumed.
        return delegate.onDown(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return delegate.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return delegate.onDoubleTapEvent(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return delegate.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return delegate.onSingleTapUp(e);
    }
}
