/*
 * Binds SimulationOrderActivity's annotated views and click methods to the inflated layout, and
 * unbind undoes the binding. The constructor looks up each required view and stores the broker
 * name and scroll view on the activity. It routes clicks on the name and back views to
 * showDialogChooseAccount and back through debouncing listeners.
 */
package com.sollenex.android.trade;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.ptr.PullToRefreshScrollView;

public class SimulationOrderActivity_ViewBinding implements Unbinder {
  private SimulationOrderActivity target;

  private View brokerNameView;

  private View backView;

  @UiThread
  public SimulationOrderActivity_ViewBinding(final SimulationOrderActivity target, View source) {
    this.target = target;

    View view;
    // The broker name view is both a field and a click target, so it is also kept so that unbind
    // can clear its listener.
    view = Utils.findRequiredView(source, R.id.action_bar_broker_name, "field 'uiBrokerName' and method 'showDialogChooseAccount'");
    target.uiBrokerName = Utils.castView(view, R.id.action_bar_broker_name, "field 'uiBrokerName'", TextView.class);
    brokerNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showDialogChooseAccount();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.simulation_order_scroll_view, "field 'scrollView'", PullToRefreshScrollView.class);
    view = Utils.findRequiredView(source, R.id.action_bar_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulationOrderActivity target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of clearing the
    // bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiBrokerName = null;
    target.scrollView = null;

    brokerNameView.setOnClickListener(null);
    brokerNameView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
