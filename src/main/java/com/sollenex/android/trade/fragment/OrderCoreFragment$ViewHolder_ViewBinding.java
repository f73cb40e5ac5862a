/*
 * Binds each view field of OrderCoreFragment.ViewHolder to the view with the matching id under the
 * source view, and unbind clears those fields again. The constructor and unbind run on the UI
 * thread. The binding keeps the holder only between the two calls, so a second unbind fails fast
 * instead of clearing fields a second time.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.PositionRatioView;

public class OrderCoreFragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. It is set in the constructor and nulled by unbind, and that null is how a
   * repeated unbind is detected.
   */
  private OrderCoreFragment.ViewHolder target;

  @UiThread
  public OrderCoreFragment$ViewHolder_ViewBinding(OrderCoreFragment.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup searches the source tree for the id and casts the view to the given class. If
    // the id is absent or has another type, the lookup throws, and the quoted string names the
    // field in that error.
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.order_submit, "field 'submitButton'", TextView.class);
    target.positionRatioView = Utils.findRequiredViewAsType(source, R.id.order_position_type_view, "field 'positionRatioView'", PositionRatioView.class);
    target.priceInputLayout = Utils.findRequiredViewAsType(source, R.id.order_price_input_container, "field 'priceInputLayout'", OrderInputLayout.class);
    target.amountInputLayout = Utils.findRequiredViewAsType(source, R.id.order_amount_input_container, "field 'amountInputLayout'", OrderInputLayout.class);
    target.totalPriceTip = Utils.findRequiredViewAsType(source, R.id.order_total_price_title, "field 'totalPriceTip'", TextView.class);
    target.totalPriceTv = Utils.findRequiredViewAsType(source, R.id.order_total_price, "field 'totalPriceTv'", TextView.class);
    target.enableBalanceTip = Utils.findRequiredViewAsType(source, R.id.order_enable_balance_tip, "field 'enableBalanceTip'", TextView.class);
    target.enableBalanceTv = Utils.findRequiredViewAsType(source, R.id.order_enable_balance, "field 'enableBalanceTv'", TextView.class);
    target.bankTransferTv = Utils.findRequiredViewAsType(source, R.id.order_bank_transfer, "field 'bankTransferTv'", TextView.class);
    target.nowPriceTv = Utils.findRequiredViewAsType(source, R.id.order_new_price, "field 'nowPriceTv'", TextView.class);
    target.riseStopTv = Utils.findRequiredViewAsType(source, R.id.order_rise_stop, "field 'riseStopTv'", TextView.class);
    target.riseStopLabelTv = Utils.findRequiredViewAsType(source, R.id.order_rise_stop_label, "field 'riseStopLabelTv'", TextView.class);
    target.fallStopTv = Utils.findRequiredViewAsType(source, R.id.order_fall_stop, "field 'fallStopTv'", TextView.class);
    target.fallStopLabelTv = Utils.findRequiredViewAsType(source, R.id.order_fall_stop_label, "field 'fallStopLabelTv'", TextView.class);
    target.faqImageView = Utils.findRequiredViewAsType(source, R.id.order_faq, "field 'faqImageView'", ImageView.class);
    // The container is bound as a plain View, so this lookup has no type cast.
    target.hkTradableAccountContainer = Utils.findRequiredView(source, R.id.hk_tradable_accounts_container, "field 'hkTradableAccountContainer'");
    target.hkTradableAccountSelectedTv = Utils.findRequiredViewAsType(source, R.id.hk_tradable_accounts_selected, "field 'hkTradableAccountSelectedTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderCoreFragment.ViewHolder target = this.target;
    // A second unbind finds a null target here and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the holder's references to the views, so the holder no longer
    // keeps the inflated view tree reachable.
    target.submitButton = null;
    target.positionRatioView = null;
    target.priceInputLayout = null;
    target.amountInputLayout = null;
    target.totalPriceTip = null;
    target.totalPriceTv = null;
    target.enableBalanceTip = null;
    target.enableBalanceTv = null;
    target.bankTransferTv = null;
    target.nowPriceTv = null;
    target.riseStopTv = null;
    target.riseStopLabelTv = null;
    target.fallStopTv = null;
    target.fallStopLabelTv = null;
    target.faqImageView = null;
    target.hkTradableAccountContainer = null;
    target.hkTradableAccountSelectedTv = null;
  }
}
