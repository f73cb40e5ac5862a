package com.sollenex.community.bottomSheet;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

/**
 * A page's scroll view inside the detail screens' bottom sheet: the page on screen hands it the
 * sheet's behavior, so dragging this view drags the sheet; a page going off screen stops its
 * fling and gives the sheet back.
 */
public class SNBNestedScrollView extends NestedScrollView {

    private SNBBottomSheetBehavior<?> bottomSheetBehavior;

    public SNBNestedScrollView(Context context) {
        this(context, null);
    }

    public SNBNestedScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBNestedScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** null lets the sheet go; a behavior makes this view the one that drags it. */
    public void setBottomSheetBehavior(@Nullable SNBBottomSheetBehavior<?> behavior) {
        if (behavior == null && bottomSheetBehavior != null
                && bottomSheetBehavior.getNestedScrollingChild() == this) {
            bottomSheetBehavior.setNestedScrollingChild(null);
        }
        bottomSheetBehavior = behavior;
        if (behavior != null) {
            behavior.setNestedScrollingChild(this);
        }
    }

    /** The page left the screen: its fling stops and the sheet no longer follows it. */
    public void onPageInvisible() {
        smoothScrollBy(0, 0);
        stopNestedScroll(ViewCompat.TYPE_TOUCH);
        stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
        if (bottomSheetBehavior != null && bottomSheetBehavior.getNestedScrollingChild() == this) {
            bottomSheetBehavior.setNestedScrollingChild(null);
        }
    }

    /** Whether view shows within this scroll view's bounds, wholly when full is set. */
    public boolean isViewVisible(View view, boolean full) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect bounds = new Rect();
        if (!view.getLocalVisibleRect(bounds)) {
            return false;
        }
        return !full || bounds.height() >= view.getHeight();
    }
}
