/*
 * Connects the fragment's annotated view fields to views in its inflated layout; ButterKnife.bind
 * in the fragment reaches this class through its name suffix. The constructor fills all eight
 * fields by id, and unbind sets them back to null. Unbind drops its fragment reference before
 * clearing the fields, so a second call throws IllegalStateException instead of clearing them
 * again.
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

public class OrderLiteFragment_ViewBinding implements Unbinder {

    private OrderLiteFragment orderLiteFragment;

    @UiThread
    public OrderLiteFragment_ViewBinding(OrderLiteFragment orderLiteFragment, View view) {
        this.orderLiteFragment = orderLiteFragment;
        orderLiteFragment.closeBtn = Utils.findRequiredViewAsType(view, R.id.close_button, "field 'closeBtn'", ImageView.class);
        orderLiteFragment.fullOrderBtn = Utils.findRequiredViewAsType(view, R.id.full_order_button, "field 'fullOrderBtn'", ImageView.class);
        orderLiteFragment.mBrokerInfoView = Utils.findRequiredViewAsType(view, R.id.broker_info_view, "field 'mBrokerInfoView'", BrokerInfoView.class);
        orderLiteFragment.orderResultLayout = Utils.findRequiredViewAsType(view, R.id.order_result_layout, "field 'orderResultLayout'", RelativeLayout.class);
        orderLiteFragment.orderResultStatusIv = Utils.findRequiredViewAsType(view, R.id.order_result_status, "field 'orderResultStatusIv'", LottieAnimationView.class);
        orderLiteFragment.orderResultStatusTipTv = Utils.findRequiredViewAsType(view, R.id.order_result_status_tip, "field 'orderResultStatusTipTv'", TextView.class);
        orderLiteFragment.shareBtn = Utils.findRequiredViewAsType(view, R.id.share, "field 'shareBtn'", TextView.class);
        orderLiteFragment.nextStepBtnInResult = Utils.findRequiredViewAsType(view, R.id.result_next_step, "field 'nextStepBtnInResult'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderLiteFragment orderLiteFragment = this.orderLiteFragment;
        if (orderLiteFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.orderLiteFragment = null;
        orderLiteFragment.closeBtn = null;
        orderLiteFragment.fullOrderBtn = null;
        orderLiteFragment.mBrokerInfoView = null;
        orderLiteFragment.orderResultLayout = null;
        orderLiteFragment.orderResultStatusIv = null;
        orderLiteFragment.orderResultStatusTipTv = null;
        orderLiteFragment.shareBtn = null;
        orderLiteFragment.nextStepBtnInResult = null;
    }
}
