/*
 * Builds a detached header view for a simulated holding's profit detail and binds its six fields
 * through ButterKnife. setProfitDetail copies the values from a SimulateProfitDetail into the text
 * views. setTotalIncome picks the header background from the sign of a number. The caller places
 * getView() in its layout and calls destroy() once at the end.
 */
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
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.trade.model.SimulateProfitDetail;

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
        // Inflated with no parent, so the layout_ attributes on the root wait until the caller
        // attaches it.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_simulation_profit_detail_head, null, false);
        unbinder = ButterKnife.bind(this, rootView);
    }

    public View getView() {
        return rootView;
    }

    /** The stock, its market value and cost, and the profit of this holding and in total. */
    public void setProfitDetail(SimulateProfitDetail detail) {
        // detail itself must be non-null, and a null stock leaves the previous name showing.
        // Example: name N and symbol S show as "N(S)".
        if (detail.getStock() != null) {
            uiStockName.setText(String.format("%s(%s)", detail.getStock().getName(), detail.getStock().getSymbol()));
        }
        // Each value is shown as the detail supplies it, with no formatting here.
        uiMarketValue.setText(detail.getMarketValue());
        uiCost.setText(detail.getCostPrice());
        uiThisProfit.setText(detail.getTotalIncomeBalance());
        uiTotalProfit.setText(detail.getAccumulateIncomeBalance());
    }

    /**
     * The head's background follows the profit: the theme's red for a gain, green for a loss and
     * its plain background at zero (the night theme's ones when night is on).
     */
    public void setTotalIncome(double totalIncome, boolean night) {
        int attr;
        // Both comparisons fail for 0, -0.0 and NaN, so each of these gets the default background.
        if (totalIncome > 0) {
            attr = R.attr.attr_round_corner_bg_trade_red;
        } else if (totalIncome < 0) {
            attr = R.attr.attr_round_corner_bg_trade_green;
        } else {
            attr = R.attr.attr_round_corner_bg_trade_default;
        }
        uiHeadBg.setBackground(ResourceUtil.getAttrDrawable(attr, context));
    }

    /**
     * Clears the bound fields, and a second call throws IllegalStateException from the binder. The
     * setters need those fields, so this call comes last.
     */
    public void destroy() {
        unbinder.unbind();
    }
}
