/*
 * Assigns StockSearchView's nine view fields from the views under a source view that have the
 * matching ids and types, and clears them again on unbind. The constructor fails as soon as any
 * required id is missing or is not the expected type, so the layout must contain every one of
 * them. unbind drops its reference to the target before nulling the fields, and throws if the
 * bindings were already cleared.
 */
package com.sollenex.android.common.search.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StockSearchView_ViewBinding implements Unbinder {
  private StockSearchView target;

  @UiThread
  public StockSearchView_ViewBinding(StockSearchView target, View source) {
    this.target = target;

    target.stockTypeIcon = Utils.findRequiredViewAsType(source, R.id.stock_type_icon, "field 'stockTypeIcon'", ImageView.class);
    target.stockName = Utils.findRequiredViewAsType(source, R.id.stockName, "field 'stockName'", TextView.class);
    target.stockCode = Utils.findRequiredViewAsType(source, R.id.stockCode, "field 'stockCode'", TextView.class);
    target.addAttention = Utils.findRequiredViewAsType(source, R.id.add_attention, "field 'addAttention'", LinearLayout.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
    target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
    // priceLayout is looked up as a plain ViewGroup, so any container type in the layout satisfies
    // it, and only visibility is changed on it.
    target.priceLayout = Utils.findRequiredViewAsType(source, R.id.price_layout, "field 'priceLayout'", ViewGroup.class);
    target.currentPrice = Utils.findRequiredViewAsType(source, R.id.current_price, "field 'currentPrice'", TextView.class);
    target.changePercentage = Utils.findRequiredViewAsType(source, R.id.change_percentage, "field 'changePercentage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StockSearchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stockTypeIcon = null;
    target.stockName = null;
    target.stockCode = null;
    target.addAttention = null;
    target.followBtn = null;
    target.followedBtn = null;
    target.priceLayout = null;
    target.currentPrice = null;
    target.changePercentage = null;
  }
}
