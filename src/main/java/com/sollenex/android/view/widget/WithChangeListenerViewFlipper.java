/*
 * Overrides only showNext, and reports the displayed child index to the listener after the flip.
 * showPrevious and setDisplayedChild are left as they are and report nothing.
 */
package com.sollenex.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that tells a listener which child became visible on each flip forward (the auto
 * flips and showNext).
 */
public class WithChangeListenerViewFlipper extends ViewFlipper {

    public interface OnChildViewChangedListener {
        void OnChildViewChanged(int visibleIndex);
    }

    private OnChildViewChangedListener mListener;

    public WithChangeListenerViewFlipper(Context context) {
        super(context);
    }

    public WithChangeListenerViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChildViewChangedListener(OnChildViewChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void showNext() {
        // The index is read after the flip, so it is the new child. From the last of three
        // children it wraps to 0.
        super.showNext();
        if (mListener != null) {
            mListener.OnChildViewChanged(getDisplayedChild());
        }
    }
}
