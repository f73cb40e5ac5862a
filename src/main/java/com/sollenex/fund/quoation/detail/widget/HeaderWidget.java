/*
 * Inflates the fund detail header layout into the given parent while the widget is being
 * constructed, then wraps the parent in a header view holder.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.fund.commonlib.ViewInflater;

public class HeaderWidget extends DetailWidget<HeaderWidget.HeaderViewHolder> {

    @Override
    public void createView(ViewGroup parent) {
        ViewInflater.inflate(R.layout.dj_fund_detail_header, parent);
        // The holder is built around the parent container rather than around the inflated layout's
        // own root.
        view = new HeaderViewHolder(parent);
    }

    @Override
    public void bindView(HeaderViewHolder holder, Object data) {

    }

    public HeaderWidget(ViewGroup parent) {
        super(parent);
    }

    public class HeaderViewHolder extends DetailViewHolder {

        public HeaderViewHolder(View parent) {
            super(parent);
        }
    }
}
