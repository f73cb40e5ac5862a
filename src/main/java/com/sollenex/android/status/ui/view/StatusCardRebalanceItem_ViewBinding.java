/*
 * Connects StatusCardRebalanceItem's seven annotated fields to the views of its inflated layout
 * and can release them again. The constructor looks each id up under source and fails if a view is
 * missing or has the wrong type. unbind nulls every field and may run only once; a second call
 * throws IllegalStateException.
 */
package com.sollenex.android.status.ui.view;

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

    target.stockBuy = Utils.findRequiredViewAsType(source, R.id.cube_stock_buy, "field 'stockBuy'", TextView.class);
    target.buy = Utils.findRequiredViewAsType(source, R.id.trade, "field 'buy'", TextView.class);
    target.stockPrice = Utils.findRequiredViewAsType(source, R.id.stock_price, "field 'stockPrice'", TextView.class);
    target.dealPrice = Utils.findRequiredViewAsType(source, R.id.deal_price_text, "field 'dealPrice'", TextView.class);
    target.rbStockName = Utils.findRequiredViewAsType(source, R.id.cube_rb_stock_name, "field 'rbStockName'", TextView.class);
    target.rbStockNumber = Utils.findRequiredViewAsType(source, R.id.cube_rb_stock_number, "field 'rbStockNumber'", TextView.class);
    // This lookup returns a plain View, matching the field's declared type, while the others are
    // cast to TextView.
    target.itemBottomLine = Utils.findRequiredView(source, R.id.item_bottom_line, "field 'itemBottomLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardRebalanceItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the null check above catches any repeated unbind.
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
