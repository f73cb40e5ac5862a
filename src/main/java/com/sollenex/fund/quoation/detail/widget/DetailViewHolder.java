package com.sollenex.fund.quoation.detail.widget;

import android.view.View;

/**
 * Holds the root view of a detail page widget; subclasses look up their child views from it.
 */
public class DetailViewHolder {
    public final View rootView;

    public DetailViewHolder(View itemView) {
        this.rootView = itemView;
    }
}
