package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.AutoResizeTextView;

/**
 * Inflates the profit detail head and binds its six views on construction.
 */
public class SimulationProfitDetailHeadView {

    private Context context;
    private View rootView;

    private Unbinder unbinder;

    @BindView(R.id.simulation_profit_detail_head_bg)
    LinearLayout uiHeadBg;
    @BindView(R.id.simulation_profit_detail_stock_name)
    TextView uiStockName;
    @BindView(R.id.simulation_profit_detail_market_value)
    TextView uiMarketValue;
    @BindView(R.id.simulation_profit_detail_cost)
    AutoResizeTextView uiCost;
    @BindView(R.id.simulation_profit_detail_this_profit)
    AutoResizeTextView uiThisProfit;
    @BindView(R.id.simulation_profit_detail_total_profit)
    AutoResizeTextView uiTotalProfit;

    public SimulationProfitDetailHeadView(Context context) {
        this.context = context;
        // With a null parent, the root's XML layout params are ignored until it is attached
        // somewhere.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_simulation_profit_detail_head, null, false);
        unbinder = ButterKnife.bind(this, rootView);
    }
}
