package com.sollenex.community.bottomSheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * The bottom sheet of the detail screens. Material's behavior follows the first scrolling view it
 * finds in the sheet; here the page on screen names its own scroll view
 * (SNBNestedScrollView.setBottomSheetBehavior), so a sheet holding a pager of pages drags with the
 * visible one.
 */
public class SNBBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public interface BottomSheetCallback {
        void onStateChanged(@NonNull View bottomSheet, int newState);

        default void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }

        /**
         * The detail pages' form: isStickBottom tells that the sheet rests collapsed (the offset
         * comes from a layout pass, not from a drag).
         */
        default void onSlide(@NonNull View bottomSheet, float slideOffset, boolean isStickBottom) {
            onSlide(bottomSheet, slideOffset);
        }
    }

    private static Field childRefField;

    private WeakReference<View> scrollingChild;

    public SNBBottomSheetBehavior() {
    }

    public SNBBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <V extends View> SNBBottomSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof SNBBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with SNBBottomSheetBehavior");
        }
        return (SNBBottomSheetBehavior<V>) behavior;
    }

    public void setBottomSheetCallback(@Nullable BottomSheetCallback callback) {
        super.setBottomSheetCallback(callback == null ? null : wrap(callback));
    }

    public void addBottomSheetCallback(@NonNull BottomSheetCallback callback) {
        super.addBottomSheetCallback(wrap(callback));
    }

    /** The scroll view whose scrolling drags the sheet; null gives it back to the first one found. */
    public void setNestedScrollingChild(@Nullable View child) {
        scrollingChild = child == null ? null : new WeakReference<>(child);
        if (child != null) {
            pointAt(child);
        }
    }

    @Nullable
    public View getNestedScrollingChild() {
        return scrollingChild == null ? null : scrollingChild.get();
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        View own = getNestedScrollingChild();
        if (own != null) {
            pointAt(own);
        }
        return handled;
    }

    private void pointAt(View child) {
        try {
            if (childRefField == null) {
                Field f = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
                f.setAccessible(true);
                childRefField = f;
            }
            childRefField.set(this, new WeakReference<>(child));
        } catch (ReflectiveOperationException e) {
            // the library keeps following the first scrolling view it found
        }
    }

    private BottomSheetBehavior.BottomSheetCallback wrap(final BottomSheetCallback callback) {
        return new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                callback.onStateChanged(bottomSheet, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                callback.onSlide(bottomSheet, slideOffset, getState() == STATE_COLLAPSED);
            }
        };
    }

    private float hideThreshold = -1f;

    private int expandedTop = -1;

    /**
     * Fraction of the sheet's height it must be dragged down from open before a release closes it
     * (hidden when hideable, else collapsed), instead of the library's own speed-and-distance rule.
     */
    public void setHideThreshold(float threshold) {
        hideThreshold = threshold;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            expandedTop = getState() == STATE_EXPANDED ? child.getTop() : -1;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        boolean handled = super.onTouchEvent(parent, child, event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            closePastThreshold(child);
        }
        return handled;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        closePastThreshold(child);
    }

    private void closePastThreshold(View child) {
        if (hideThreshold < 0 || expandedTop < 0 || child.getHeight() == 0) {
            return;
        }
        if (child.getTop() - expandedTop > hideThreshold * child.getHeight()) {
            setState(isHideable() ? STATE_HIDDEN : STATE_COLLAPSED);
        }
        expandedTop = -1;
    }
}
