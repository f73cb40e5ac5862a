/*
 * Attaches SimulationProfitDetailHeadView's six view fields to the views found under a root, and
 * detaches them in unbind. The constructor checks each view's type as it assigns it. unbind clears
 * the target reference first, so it can succeed only once.
 */
package com.sollenex.android.trade.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.AutoResizeTextView;

public class SimulationProfitDetailHeadView_ViewBinding implements Unbinder {
  private SimulationProfitDetailHeadView target;

  @UiThread
  public SimulationProfitDetailHeadView_ViewBinding(SimulationProfitDetailHeadView target,
      View source) {
    this.target = target;

    // Each lookup throws if the ID is absent under source or the view has a different type.
    // uiHeadBg must be a LinearLayout, and the cost and profit views must be AutoResizeTextView.
    target.uiHeadBg = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_head_bg, "field 'uiHeadBg'", LinearLayout.class);
    target.uiStockName = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_stock_name, "field 'uiStockName'", TextView.class);
    target.uiMarketValue = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_market_value, "field 'uiMarketValue'", TextView.class);
    target.uiCost = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_cost, "field 'uiCost'", AutoResizeTextView.class);
    target.uiThisProfit = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_this_profit, "field 'uiThisProfit'", AutoResizeTextView.class);
    target.uiTotalProfit = Utils.findRequiredViewAsType(source, R.id.simulation_profit_detail_total_profit, "field 'uiTotalProfit'", AutoResizeTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulationProfitDetailHeadView target = this.target;
    // A null target means unbind has already run, so a repeat call fails here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields null, the header no longer refers to the inflated views.
    target.uiHeadBg = null;
    target.uiStockName = null;
    target.uiMarketValue = null;
    target.uiCost = null;
    target.uiThisProfit = null;
    target.uiTotalProfit = null;
  }
}
