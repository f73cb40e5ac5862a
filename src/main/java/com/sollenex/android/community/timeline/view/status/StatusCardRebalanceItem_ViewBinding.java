/*
 * Finds the seven views of a StatusCardRebalanceItem by id in a source view and assigns them to
 * its fields; unbind clears them and may run only once.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardRebalanceItem_ViewBinding implements Unbinder {
  private StatusCardRebalanceItem target;

  @UiThread
  public StatusCardRebalanceItem_ViewBinding(StatusCardRebalanceItem target, View source) {
    this.target = target;

    // Each typed lookup throws if the id is missing or the view has a different class, naming the
    // field in the message.
    target.stockBuy = Utils.findRequiredViewAsType(source, R.id.cube_stock_buy, "field 'stockBuy'", TextView.class);
    target.buy = Utils.findRequiredViewAsType(source, R.id.trade, "field 'buy'", TextView.class);
    target.stockPrice = Utils.findRequiredViewAsType(source, R.id.stock_price, "field 'stockPrice'", TextView.class);
    target.dealPrice = Utils.findRequiredViewAsType(source, R.id.deal_price_text, "field 'dealPrice'", TextView.class);
    target.rbStockName = Utils.findRequiredViewAsType(source, R.id.cube_rb_stock_name, "field 'rbStockName'", TextView.class);
    target.rbStockNumber = Utils.findRequiredViewAsType(source, R.id.cube_rb_stock_number, "field 'rbStockNumber'", TextView.class);
    // The divider is looked up with findRequiredView and no class check, because its field is a
    // plain View.
    target.itemBottomLine = Utils.findRequiredView(source, R.id.item_bottom_line, "field 'itemBottomLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardRebalanceItem target = this.target;
    // A repeated unbind throws here, since target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stockBuy = null;
    target.buy = null;
    target.stockPrice = null;
    target.dealPrice = null;
    target.rbStockName = null;
    target.rbStockNumber = null;
    target.itemBottomLine = null;
  }
}
