/*
 * Binds the eleven views of the new-stock subscription layout to fields of
 * TradeNewStockSubscribeOrderFragment with ButterKnife, and clears them again in unbind. It
 * installs no click listeners, since the fragment attaches its own in bindStockInfo, so unbind
 * only nulls fields. It must be built after the layout is inflated, because every lookup is
 * required.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TradeNewStockSubscribeOrderFragment_ViewBinding implements Unbinder {
    private TradeNewStockSubscribeOrderFragment target;

    /**
     * Every id must exist in source or the required lookup fails. The four controls are kept as
     * plain View and the rest are type-checked against their field class.
     */
    @UiThread
    public TradeNewStockSubscribeOrderFragment_ViewBinding(TradeNewStockSubscribeOrderFragment target, View source) {
        this.target = target;
        target.stockNameText = Utils.findRequiredViewAsType(source, R.id.stock_name, "field 'stockNameText'", TextView.class);
        target.subscribeCodeTextView = Utils.findRequiredViewAsType(source, R.id.subscribe_code, "field 'subscribeCodeTextView'", TextView.class);
        target.subscribePriceTextView = Utils.findRequiredViewAsType(source, R.id.subscribe_price, "field 'subscribePriceTextView'", TextView.class);
        target.subscribeAmountEditText = Utils.findRequiredViewAsType(source, R.id.subscribe_amount, "field 'subscribeAmountEditText'", EditText.class);
        target.minusButton = Utils.findRequiredView(source, R.id.minus_action, "field 'minusButton'");
        target.plusButton = Utils.findRequiredView(source, R.id.plus_action, "field 'plusButton'");
        target.minusUnitTextView = Utils.findRequiredViewAsType(source, R.id.minus_action_unit, "field 'minusUnitTextView'", TextView.class);
        target.plusUnitTextView = Utils.findRequiredViewAsType(source, R.id.plus_action_unit, "field 'plusUnitTextView'", TextView.class);
        target.allActionView = Utils.findRequiredView(source, R.id.all_action, "field 'allActionView'");
        target.confirmButton = Utils.findRequiredView(source, R.id.confirm, "field 'confirmButton'");
        target.tipsTextView = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tipsTextView'", TextView.class);
    }

    /**
     * A second call throws IllegalStateException because target is cleared first, so the fragment
     * must unbind exactly once per inflated view, as its onDestroyView does.
     */
    @Override
    @CallSuper
    public void unbind() {
        TradeNewStockSubscribeOrderFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.stockNameText = null;
        target.subscribeCodeTextView = null;
        target.subscribePriceTextView = null;
        target.subscribeAmountEditText = null;
        target.minusButton = null;
        target.plusButton = null;
        target.minusUnitTextView = null;
        target.plusUnitTextView = null;
        target.allActionView = null;
        target.confirmButton = null;
        target.tipsTextView = null;
    }
}
