/*
 * A DynamicListView (the ListViewAnimations list) whose only change is touch dispatch. Any
 * exception thrown while the superclass handles a touch event is caught and its stack trace
 * printed instead of being rethrown.
 */
package com.sollenex.android.stockmodule.portfolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

public class ManagePortfolioDynamicListView extends DynamicListView {
    public ManagePortfolioDynamicListView(@NonNull Context context) {
        super(context);
    }

    public ManagePortfolioDynamicListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ManagePortfolioDynamicListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 拦截触摸分发中抛出的异常，出错时视为已消费
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception ignored) {
            // Only the stack trace is printed. The exception goes no further, and control falls
            // through to the final return.
            ignored.printStackTrace();
        }
        return true;
    }
}
