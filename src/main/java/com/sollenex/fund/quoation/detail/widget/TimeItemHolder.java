/*
 * Provides a DetailWidget whose view type is an inner holder. createView and bindView are both
 * empty, so this widget adds no views and binds no data.
 */
package com.sollenex.fund.quoation.detail.widget;

import android.view.ViewGroup;

public class TimeItemHolder extends DetailWidget<TimeItemHolder.TimeItemView> {

    /**
     * Passes null to the DetailViewHolder constructor.
     */
    public class TimeItemView extends DetailViewHolder {
        protected TimeItemView() {
            super(null);
        }
    }

    public TimeItemHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void createView(ViewGroup parent) {

    }

    @Override
    public void bindView(TimeItemView view, Object data) {

    }
}
