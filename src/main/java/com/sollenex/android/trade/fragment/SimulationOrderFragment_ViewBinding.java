/*
 * Wires the layout of SimulationOrderFragment to that fragment with ButterKnife. The constructor
 * looks up each view by id in the source view, stores it in a fragment field and, for five views,
 * installs a debounced click listener that calls a fragment method. unbind reverses this: it nulls
 * every fragment field it set and detaches those five listeners. It works once per binding
 * instance, since it clears target and throws on a second call. Construction belongs on the UI
 * thread after the layout is inflated, because every lookup is required.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.trade.view.OrderInputLayout;

public class SimulationOrderFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment; unbind sets it to null and uses it as the marker that the bindings are
     * still live.
     */
    private SimulationOrderFragment target;
    /**
     * These five View fields hold only the views that got click listeners, so unbind can detach
     * those listeners after the fragment fields are cleared.
     */
    private View searchStockView;
    private View searchClearView;
    private View remarkView;
    private View submitView;
    private View dateLayoutView;

    /**
     * Each required lookup fails with an error naming the field or method from its description
     * string if the id is missing from source, so the layout must contain every id used here.
     */
    @UiThread
    public SimulationOrderFragment_ViewBinding(final SimulationOrderFragment target, View source) {
        this.target = target;
        // Clickable views are looked up once as a plain View and then cast for the field, so one
        // instance backs both the fragment field and the listener.
        View view = Utils.findRequiredView(source, R.id.order_stock, "field 'uiSearchStock' and method 'jumpToSearchStock'");
        target.uiSearchStock = Utils.castView(view, R.id.order_stock, "field 'uiSearchStock'", TextView.class);
        this.searchStockView = view;
        // DebouncingOnClickListener ignores clicks that follow too closely on an earlier debounced
        // click, so a fast double tap runs jumpToSearchStock once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.jumpToSearchStock();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.order_stock_clear, "field 'uiSearchClear' and method 'clearAction'");
        target.uiSearchClear = Utils.castView(view2, R.id.order_stock_clear, "field 'uiSearchClear'", ImageView.class);
        this.searchClearView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clearAction();
            }
        });
        // Display-only views need no listener, so findRequiredViewAsType does the lookup and the
        // type check in a single call.
        target.uiPriceLastest = Utils.findRequiredViewAsType(source, R.id.order_price_lastest, "field 'uiPriceLastest'", TextView.class);
        target.uiPriceCeil = Utils.findRequiredViewAsType(source, R.id.order_price_ceil, "field 'uiPriceCeil'", TextView.class);
        target.uiPriceFloor = Utils.findRequiredViewAsType(source, R.id.order_price_floor, "field 'uiPriceFloor'", TextView.class);
        target.uiPriceCeilLabel = Utils.findRequiredViewAsType(source, R.id.order_price_ceil_label, "field 'uiPriceCeilLabel'", TextView.class);
        target.uiPriceFloorLabel = Utils.findRequiredViewAsType(source, R.id.order_price_floor_label, "field 'uiPriceFloorLabel'", TextView.class);
        target.uiDate = Utils.findRequiredViewAsType(source, R.id.order_date, "field 'uiDate'", TextView.class);
        target.uiDateLabel = Utils.findRequiredViewAsType(source, R.id.order_date_label, "field 'uiDateLabel'", TextView.class);
        target.uiBuyPrice = Utils.findRequiredViewAsType(source, R.id.order_buy_price, "field 'uiBuyPrice'", OrderInputLayout.class);
        target.uiBuyAmount = Utils.findRequiredViewAsType(source, R.id.order_buy_amount, "field 'uiBuyAmount'", OrderInputLayout.class);
        target.orderCommissionInput = Utils.findRequiredViewAsType(source, R.id.order_commission, "field 'orderCommissionInput'", OrderInputLayout.class);
        target.orderTaxInput = Utils.findRequiredViewAsType(source, R.id.order_tax, "field 'orderTaxInput'", OrderInputLayout.class);
        View view3 = Utils.findRequiredView(source, R.id.order_remark, "field 'remarkTextView' and method 'addRemark'");
        target.remarkTextView = Utils.castView(view3, R.id.order_remark, "field 'remarkTextView'", TextView.class);
        this.remarkView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addRemark();
            }
        });
        // The submit text is bound like the other clickable views, so a rapid repeat tap on it is
        // debounced before submit is called.
        View view4 = Utils.findRequiredView(source, R.id.order_submit_text, "field 'submitButton' and method 'submit'");
        target.submitButton = Utils.castView(view4, R.id.order_submit_text, "field 'submitButton'", TextView.class);
        this.submitView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submit();
            }
        });
        target.uiTabLayout = Utils.findRequiredViewAsType(source, R.id.order_tab_layout, "field 'uiTabLayout'", IndicatorTabLayout.class);
        // The column groups and the join/split selector are bound as plain View with no type
        // check, so the layout may use any view class for them.
        target.normalColumnsView = Utils.findRequiredView(source, R.id.order_normal_columns, "field 'normalColumnsView'");
        target.bonusColumnsView = Utils.findRequiredView(source, R.id.order_bonus_columns, "field 'bonusColumnsView'");
        target.bonusTaxInput = Utils.findRequiredViewAsType(source, R.id.bonus_tax, "field 'bonusTaxInput'", OrderInputLayout.class);
        target.tenStocksSharesIncrease = Utils.findRequiredViewAsType(source, R.id.ten_stocks_shares_increase, "field 'tenStocksSharesIncrease'", OrderInputLayout.class);
        target.tenStocksSharesPresented = Utils.findRequiredViewAsType(source, R.id.ten_stocks_shares_presented, "field 'tenStocksSharesPresented'", OrderInputLayout.class);
        target.tenStocksBonusDividend = Utils.findRequiredViewAsType(source, R.id.ten_stocks_bonus_dividend, "field 'tenStocksBonusDividend'", OrderInputLayout.class);
        target.joinSplitColumnsView = Utils.findRequiredView(source, R.id.order_join_split_columns, "field 'joinSplitColumnsView'");
        target.joinSplitSelectorView = Utils.findRequiredView(source, R.id.join_split_selector, "field 'joinSplitSelectorView'");
        target.joinSplitSelectedValue = Utils.findRequiredViewAsType(source, R.id.join_split_selected_value, "field 'joinSplitSelectedValue'", TextView.class);
        target.joinSplitStockCountInput = Utils.findRequiredViewAsType(source, R.id.join_split_stock_count, "field 'joinSplitStockCountInput'", OrderInputLayout.class);
        target.afterJoinSplitHoldCountView = Utils.findRequiredViewAsType(source, R.id.after_join_split_hold_count, "field 'afterJoinSplitHoldCountView'", TextView.class);
        target.shareCheckbox = Utils.findRequiredViewAsType(source, R.id.share_checkbox, "field 'shareCheckbox'", CheckBox.class);
        // The date layout is bound only for its click handler; no fragment field receives it, so
        // dateLayoutView is the only reference kept.
        View view5 = Utils.findRequiredView(source, R.id.order_date_layout, "method 'selectDate'");
        this.dateLayoutView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectDate();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SimulationOrderFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Nulling the fragment fields means the fragment no longer holds references into the old
        // view tree.
        target.uiSearchStock = null;
        target.uiSearchClear = null;
        target.uiPriceLastest = null;
        target.uiPriceCeil = null;
        target.uiPriceFloor = null;
        target.uiPriceCeilLabel = null;
        target.uiPriceFloorLabel = null;
        target.uiDate = null;
        target.uiDateLabel = null;
        target.uiBuyPrice = null;
        target.uiBuyAmount = null;
        target.orderCommissionInput = null;
        target.orderTaxInput = null;
        target.remarkTextView = null;
        target.submitButton = null;
        target.uiTabLayout = null;
        target.normalColumnsView = null;
        target.bonusColumnsView = null;
        target.bonusTaxInput = null;
        target.tenStocksSharesIncrease = null;
        target.tenStocksSharesPresented = null;
        target.tenStocksBonusDividend = null;
        target.joinSplitColumnsView = null;
        target.joinSplitSelectorView = null;
        target.joinSplitSelectedValue = null;
        target.joinSplitStockCountInput = null;
        target.afterJoinSplitHoldCountView = null;
        target.shareCheckbox = null;
        // Each listener is removed before its stored view is dropped, so a late click on a
        // detached view cannot call back into the fragment.
        this.searchStockView.setOnClickListener(null);
        this.searchStockView = null;
        this.searchClearView.setOnClickListener(null);
        this.searchClearView = null;
        this.remarkView.setOnClickListener(null);
        this.remarkView = null;
        this.submitView.setOnClickListener(null);
        this.submitView = null;
        this.dateLayoutView.setOnClickListener(null);
        this.dateLayoutView = null;
    }
}
