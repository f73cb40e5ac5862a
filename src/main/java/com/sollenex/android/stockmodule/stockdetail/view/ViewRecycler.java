/*
 * Keeps discarded views in one stack per view type, for reuse in last-in, first-out order. An
 * empty stack yields null. viewType must lie between 0 and typeCount - 1.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

public class ViewRecycler {
    private Stack<View>[] scrapViews;

    public ViewRecycler(int typeCount) {
        scrapViews = new Stack[typeCount];
        for (int i = 0; i < typeCount; i++) {
            scrapViews[i] = new Stack<>();
        }
    }

    public void recycleView(View view, int viewType) {
        scrapViews[viewType].push(view);
    }

    public View obtainView(int viewType) {
        try {
            return scrapViews[viewType].pop();
        } catch (EmptyStackException e) {
            return null;
        }
    }

}
