/*
 * Binds the views of XYOrderLiteFragment's layout to the fragment's fields and releases them
 * again, following ButterKnife's Unbinder contract. The constructor looks up each view by id in
 * source and casts it to the field's type, failing when a required view is absent; unbind nulls
 * every field and can run only once.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.sollenex.android.R;
import com.sollenex.android.trade.view.BrokerInfoView;
import com.sollenex.xueying.trade.view.QuoteInfoBar;

public class XYOrderLiteFragment_ViewBinding implements Unbinder {
  private XYOrderLiteFragment target;

  @UiThread
  public XYOrderLiteFragment_ViewBinding(XYOrderLiteFragment target, View source) {
    this.target = target;

    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeBtn'", ImageView.class);
    target.fullOrderBtn = Utils.findRequiredViewAsType(source, R.id.full_order_button, "field 'fullOrderBtn'", ImageView.class);
    target.mBrokerInfoView = Utils.findRequiredViewAsType(source, R.id.broker_info_view, "field 'mBrokerInfoView'", BrokerInfoView.class);
    target.orderResultLayout = Utils.findRequiredViewAsType(source, R.id.order_result_layout, "field 'orderResultLayout'", RelativeLayout.class);
    target.orderResultStatusIv = Utils.findRequiredViewAsType(source, R.id.order_result_status, "field 'orderResultStatusIv'", LottieAnimationView.class);
    target.orderResultStatusTipTv = Utils.findRequiredViewAsType(source, R.id.order_result_status_tip, "field 'orderResultStatusTipTv'", TextView.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share, "field 'shareBtn'", TextView.class);
    target.nextStepBtnInResult = Utils.findRequiredViewAsType(source, R.id.result_next_step, "field 'nextStepBtnInResult'", TextView.class);
    target.orderTypeButton = Utils.findRequiredViewAsType(source, R.id.order_type_button, "field 'orderTypeButton'", TextView.class);
    target.quoteInfoBar = Utils.findRequiredViewAsType(source, R.id.order_quote_info_bar, "field 'quoteInfoBar'", QuoteInfoBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XYOrderLiteFragment target = this.target;
    // A second call finds target already null and throws, so unbind must run at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the old views, while the fragment
    // object itself stays intact.
    target.closeBtn = null;
    target.fullOrderBtn = null;
    target.mBrokerInfoView = null;
    target.orderResultLayout = null;
    target.orderResultStatusIv = null;
    target.orderResultStatusTipTv = null;
    target.shareBtn = null;
    target.nextStepBtnInResult = null;
    target.orderTypeButton = null;
    target.quoteInfoBar = null;
  }
}
