/*
 * Groups three widget callback contracts: touch down and up events, a text source that can return
 * and clear its text, and character input reported along with a capacity.
 */
package com.sollenex.android.common.widget;

import android.view.MotionEvent;

public interface Callbacks {

    public static interface TouchListener {
        public void onTouchDown(MotionEvent event);

        public void onTouchUp(MotionEvent event);
    }

    public static interface TextSource {

        public String getText();

        public void clear();
    }

    public static interface CharInputListener {

        public void onInput(String string, int capacity);
    }
}
