/*
 * Fills the header holder's view fields from a header layout and clears them again when unbound.
 * The constructor looks up each required view under `source` by id, casting most to `TextView` and
 * the arrow to `ImageView`. It keeps the target so that `unbind` can null every field later.
 * `unbind` may run only once per binding, because a second call finds no target and throws.
 */
package com.sollenex.android.trade.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulateHomePositionListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until `unbind`; null afterwards marks the binding as cleared.
   */
  private SimulateHomePositionListAdapter.HeaderViewHolder target;

  /**
   * Each lookup throws if the id is missing from `source` or has the wrong view type, so a layout
   * change that drops one of these ids fails at bind time.
   */
  @UiThread
  public SimulateHomePositionListAdapter$HeaderViewHolder_ViewBinding(
      SimulateHomePositionListAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.marketNameView = Utils.findRequiredViewAsType(source, R.id.market_name, "field 'marketNameView'", TextView.class);
    target.marketValueLabelView = Utils.findRequiredViewAsType(source, R.id.market_market_value_label, "field 'marketValueLabelView'", TextView.class);
    target.marketValueView = Utils.findRequiredViewAsType(source, R.id.market_market_value, "field 'marketValueView'", TextView.class);
    target.floatAmountView = Utils.findRequiredViewAsType(source, R.id.market_float_amount, "field 'floatAmountView'", TextView.class);
    target.floatRateView = Utils.findRequiredViewAsType(source, R.id.market_float_rate, "field 'floatRateView'", TextView.class);
    target.accumAmountView = Utils.findRequiredViewAsType(source, R.id.market_accum_amount, "field 'accumAmountView'", TextView.class);
    target.accumRateView = Utils.findRequiredViewAsType(source, R.id.market_accum_rate, "field 'accumRateView'", TextView.class);
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrowView'", ImageView.class);
    // The title row is kept as a plain `View`, so no type cast is checked for it.
    target.titleView = Utils.findRequiredView(source, R.id.simulate_position_list_title, "field 'titleView'");
    target.titleMarketValueView = Utils.findRequiredViewAsType(source, R.id.title_market_value, "field 'titleMarketValueView'", TextView.class);
    target.titleCurrentView = Utils.findRequiredViewAsType(source, R.id.title_current, "field 'titleCurrentView'", TextView.class);
    target.titleProfitLossView = Utils.findRequiredViewAsType(source, R.id.title_profit_loss, "field 'titleProfitLossView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulateHomePositionListAdapter.HeaderViewHolder target = this.target;
    // Reading and clearing `target` first makes a repeated `unbind` fail fast instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the header's view tree.
    target.marketNameView = null;
    target.marketValueLabelView = null;
    target.marketValueView = null;
    target.floatAmountView = null;
    target.floatRateView = null;
    target.accumAmountView = null;
    target.accumRateView = null;
    target.arrowView = null;
    target.titleView = null;
    target.titleMarketValueView = null;
    target.titleCurrentView = null;
    target.titleProfitLossView = null;
  }
}
