/*
 * Base for detail-page widgets that build their view holder once, during construction, and then
 * bind arbitrary data into it; a window controller can be attached separately.
 */
package com.sollenex.fund.quoation.detail.widget;

import android.view.ViewGroup;

import com.sollenex.fund.commonlib.fundwindow.WindowController;

public abstract class DetailWidget<V extends DetailViewHolder> {

    protected V view;
    protected WindowController controller;

    public abstract void createView(ViewGroup parent);

    public abstract void bindView(V view, Object data);

    /**
     * createView runs inside this constructor, before any subclass field initializers, so it must
     * assign view itself.
     */
    public DetailWidget(ViewGroup parent) {
        createView(parent);
    }

    public void bindData(Object data) {
        // Data passed before a view exists is dropped without binding.
        if (view != null) {
            bindView(view, data);
        }
    }

    public void setController(WindowController controller) {
        this.controller = controller;
    }
}
