/*
 * Base for a vertical LinearLayout that subclasses fill from a list of titles, redraw through
 * refresh, and update from JSON coupon data or from keyed extra values.
 */
package com.sollenex.android.stockmodule.fund.index.protocols;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;

import java.util.List;

public abstract class RefreshableView<T> extends LinearLayout {

    public RefreshableView(Context context) {
        super(context);
        // Set in the constructor, so each subclass starts out stacking its children vertically.
        setOrientation(VERTICAL);
    }

    public abstract void setTitles(List<T> titles);

    public abstract void refresh();

    public abstract void setCouponData(JsonElement element);

    public abstract void updateExtra(String key, Object obj);
}
