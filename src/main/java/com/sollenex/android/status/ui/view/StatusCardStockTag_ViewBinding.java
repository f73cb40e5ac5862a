/*
 * Connects a stock-tag view to its two tag rows. For each row the constructor looks up the row
 * layout, the name text and the change text by id and stores them in the target's fields, and
 * `unbind()` nulls those six fields. A missing id or wrong view type makes Butter Knife fail with
 * the quoted field name. Only the first `unbind()` succeeds.
 */
package com.sollenex.android.status.ui.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardStockTag_ViewBinding implements Unbinder {
    private StatusCardStockTag target;

    @UiThread
    public StatusCardStockTag_ViewBinding(StatusCardStockTag target, View source) {
        this.target = target;

        // Lookups happen in order, so a failure partway leaves the earlier fields set.
        target.stockTagLayout1 = Utils.findRequiredViewAsType(source, R.id.stock_tag_layout_1, "field 'stockTagLayout1'", LinearLayout.class);
        target.stockTagName1 = Utils.findRequiredViewAsType(source, R.id.stock_tag_name_1, "field 'stockTagName1'", TextView.class);
        target.stockPriceChange1 = Utils.findRequiredViewAsType(source, R.id.stock_price_change_1, "field 'stockPriceChange1'", TextView.class);
        target.stockTagLayout2 = Utils.findRequiredViewAsType(source, R.id.stock_tag_layout_2, "field 'stockTagLayout2'", LinearLayout.class);
        target.stockTagName2 = Utils.findRequiredViewAsType(source, R.id.stock_tag_name_2, "field 'stockTagName2'", TextView.class);
        target.stockPriceChange2 = Utils.findRequiredViewAsType(source, R.id.stock_price_change_2, "field 'stockPriceChange2'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        StatusCardStockTag target = this.target;
        // `target` is null after the first `unbind()`, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stockTagLayout1 = null;
        target.stockTagName1 = null;
        target.stockPriceChange1 = null;
        target.stockTagLayout2 = null;
        target.stockTagName2 = null;
        target.stockPriceChange2 = null;
    }
}
