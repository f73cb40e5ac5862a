/*
 * Does the ButterKnife view binding for SimulationProfitDetailActivity: it looks up the title bar
 * and the pull-to-refresh list and stores them in the activity's fields. It also wires the buy,
 * sell, quote and back views to the matching activity methods through debouncing click listeners.
 * unbind reverses all of this once and clears the references it holds.
 */
package com.sollenex.android.trade;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;

public class SimulationProfitDetailActivity_ViewBinding implements Unbinder {
    private SimulationProfitDetailActivity target;

    private View buyView;
    private View sellView;
    private View quoteView;
    private View backView;

    @UiThread
    public SimulationProfitDetailActivity_ViewBinding(final SimulationProfitDetailActivity target, View source) {
        this.target = target;

        View view;
        // The required lookups throw when a view or its type is missing. The quoted field or
        // method name is used in that error message.
        target.uiTitleParent = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_title_parent, "field 'uiTitleParent'", RelativeLayout.class);
        target.ptrExpandableListView = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_expandable_listview, "field 'ptrExpandableListView'", PullToRefreshExpandableListView.class);
        view = Utils.findRequiredView(source, R.id.simulation_profit_detail_buy, "method 'toBuy'");
        buyView = view;
        // DebouncingOnClickListener drops extra clicks that arrive in quick succession, so one tap
        // opens one order screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toBuy();
            }
        });
        view = Utils.findRequiredView(source, R.id.simulation_profit_detail_sell, "method 'toSell'");
        sellView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toSell();
            }
        });
        view = Utils.findRequiredView(source, R.id.simulation_profit_detail_quote, "method 'toQuote'");
        quoteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toQuote();
            }
        });
        view = Utils.findRequiredView(source, R.id.title_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SimulationProfitDetailActivity target = this.target;
        // Nulling target first means a second unbind call fails here instead of touching cleared
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.uiTitleParent = null;
        target.ptrExpandableListView = null;

        // Removing the listeners breaks their references to the activity, so the views no longer
        // keep it reachable after unbind.
        buyView.setOnClickListener(null);
        buyView = null;
        sellView.setOnClickListener(null);
        sellView = null;
        quoteView.setOnClickListener(null);
        quoteView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
