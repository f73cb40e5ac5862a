/*
 * Connects SimulateProfitDetailHeadView's twelve TextView fields to the views under a given root,
 * and later disconnects them. The constructor, reached through ButterKnife.bind, looks up each
 * view by ID. unbind nulls the target reference and every field, so the header object no longer
 * holds the views.
 */
package com.sollenex.android.trade.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulateProfitDetailHeadView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; the null that unbind leaves here marks the
   * bindings as cleared.
   */
  private SimulateProfitDetailHeadView target;

  @UiThread
  public SimulateProfitDetailHeadView_ViewBinding(SimulateProfitDetailHeadView target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if an ID is missing under source or the view is not a
    // TextView; the quoted text names the field in that error.
    target.uiMarketTitle = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_market_title, "field 'uiMarketTitle'", TextView.class);
    target.uiMarket = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_market, "field 'uiMarket'", TextView.class);
    target.uiProfitToday = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_today, "field 'uiProfitToday'", TextView.class);
    target.uiProfitTodayRate = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_today_rate, "field 'uiProfitTodayRate'", TextView.class);
    target.uiProfitFloat = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_float, "field 'uiProfitFloat'", TextView.class);
    target.uiProfitFloatRate = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_float_rate, "field 'uiProfitFloatRate'", TextView.class);
    target.uiProfitTotal = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_total, "field 'uiProfitTotal'", TextView.class);
    target.uiProfitTotalRate = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_profit_total_rate, "field 'uiProfitTotalRate'", TextView.class);
    target.uiBalance = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_balance, "field 'uiBalance'", TextView.class);
    target.uiPrice = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_price, "field 'uiPrice'", TextView.class);
    target.uiCost = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_cost, "field 'uiCost'", TextView.class);
    target.uiCostFinal = Utils.findRequiredViewAsType(source, R.id.simulate_profit_detail_cost_final, "field 'uiCostFinal'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulateProfitDetailHeadView target = this.target;
    // A second unbind finds target null and throws, so each binding is cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here until a new bind, the header's TextView fields are null.
    target.uiMarketTitle = null;
    target.uiMarket = null;
    target.uiProfitToday = null;
    target.uiProfitTodayRate = null;
    target.uiProfitFloat = null;
    target.uiProfitFloatRate = null;
    target.uiProfitTotal = null;
    target.uiProfitTotalRate = null;
    target.uiBalance = null;
    target.uiPrice = null;
    target.uiCost = null;
    target.uiCostFinal = null;
  }
}
