/*
 * Assigns StatusCardStock's six bound views from a source view and nulls them on unbind(). bg is
 * fetched as a plain View, while the five text views are checked against TextView, so a missing id
 * or a wrong widget type throws with the quoted field name.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardStock_ViewBinding implements Unbinder {
  private StatusCardStock target;

  @UiThread
  public StatusCardStock_ViewBinding(StatusCardStock target, View source) {
    this.target = target;

    target.bg = Utils.findRequiredView(source, R.id.stock_bg, "field 'bg'");
    target.stockPrice = Utils.findRequiredViewAsType(source, R.id.stock_price, "field 'stockPrice'", TextView.class);
    target.stockChange = Utils.findRequiredViewAsType(source, R.id.stock_change, "field 'stockChange'", TextView.class);
    target.stockName = Utils.findRequiredViewAsType(source, R.id.stock_name, "field 'stockName'", TextView.class);
    target.stockSymbol = Utils.findRequiredViewAsType(source, R.id.stock_symbol, "field 'stockSymbol'", TextView.class);
    target.stockBuy = Utils.findRequiredViewAsType(source, R.id.buy, "field 'stockBuy'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardStock target = this.target;
    // unbind() works once: this.target is cleared before the fields, so a repeated call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.stockPrice = null;
    target.stockChange = null;
    target.stockName = null;
    target.stockSymbol = null;
    target.stockBuy = null;
  }
}
