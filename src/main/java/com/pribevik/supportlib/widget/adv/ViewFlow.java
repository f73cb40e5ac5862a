package com.pribevik.supportlib.widget.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A flow of (advertisement) views; ViewFlowScrollListener follows its scrolling.
 */
public class ViewFlow extends FrameLayout {

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listener of the flow.
     */
    public interface ScrollListener {
    }
}
