/*
 * Wires a SimulateProfitDetailFragment to its layout: four views are looked up into the fragment's
 * fields, and six views get click listeners that call the fragment's back, quote, buy, sell,
 * chuquan and chaihegu handlers. Each listener is a DebouncingOnClickListener, so rapid repeated
 * taps reach the handler once. The clickable views are held in this object's own fields because
 * unbind has to detach their listeners, not just null the fragment's references.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulateProfitDetailFragment_ViewBinding implements Unbinder {
    private SimulateProfitDetailFragment target;

    /**
     * References to the clickable views, kept only so unbind can remove their listeners.
     */
    private View titleBackView;
    private View quoteView;
    private View buyView;
    private View sellView;
    private View chuquanView;
    private View chaiheguView;

    @UiThread
    public SimulateProfitDetailFragment_ViewBinding(final SimulateProfitDetailFragment target, View source) {
        this.target = target;

        target.uiTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'uiTitle'", TextView.class);
        target.uiList = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_list, "field 'uiList'", RecyclerView.class);
        target.uiListTitle = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_list_title, "field 'uiListTitle'", LinearLayout.class);
        // The divider is bound as a plain View without a cast, matching its View field type.
        target.uiListTitleDivider = Utils.findRequiredView(source, R.id.simulate_profit_detail_list_title_divider, "field 'uiListTitleDivider'");
        // One local is reused for every click target; each value is copied into its own field
        // before the next lookup overwrites it.
        View view;
        view = Utils.findRequiredView(source, R.id.title_back, "method 'back'");
        titleBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.simulate_profit_detail_quote, "method 'toQuote'");
        quoteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toQuote();
            }
        });
        view = Utils.findRequiredView(source, R.id.simulate_profit_detail_buy, "method 'toBuy'");
        buyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toBuy();
            }
        });
        view = Utils.findRequiredView(source, R.id.simulate_profit_detail_sell, "method 'toSell'");
        sellView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toSell();
            }
        });
        view = Utils.findRequiredView(source, R.id.simulate_profit_detail_chuquan, "method 'toChuQuan'");
        chuquanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toChuQuan();
            }
        });
        view = Utils.findRequiredView(source, R.id.simulate_profit_detail_chaihegu, "method 'toChaiHeGu'");
        chaiheguView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toChaiHeGu();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying the target first and then nulling the field means a second unbind call sees null
        // and throws instead of clearing twice.
        SimulateProfitDetailFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.uiTitle = null;
        target.uiList = null;
        target.uiListTitle = null;
        target.uiListTitleDivider = null;

        // Detaching each listener drops its reference to the fragment, so these views no longer
        // call handlers on a fragment whose bindings are gone.
        titleBackView.setOnClickListener(null);
        titleBackView = null;
        quoteView.setOnClickListener(null);
        quoteView = null;
        buyView.setOnClickListener(null);
        buyView = null;
        sellView.setOnClickListener(null);
        sellView = null;
        chuquanView.setOnClickListener(null);
        chuquanView = null;
        chaiheguView.setOnClickListener(null);
        chaiheguView = null;
    }
}
