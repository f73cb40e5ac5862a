/*
 * Finds the five views of a StatusCardRebalance by id in a source view and stores them in its
 * fields; unbind nulls them again and throws if called twice.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardRebalance_ViewBinding implements Unbinder {
  private StatusCardRebalance target;

  @UiThread
  public StatusCardRebalance_ViewBinding(StatusCardRebalance target, View source) {
    this.target = target;

    // The title line only needs to be some View, because StatusCardRebalance only sets its
    // background colour.
    target.titleLine = Utils.findRequiredView(source, R.id.title_line, "field 'titleLine'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mothgain = Utils.findRequiredViewAsType(source, R.id.mothgain, "field 'mothgain'", TextView.class);
    target.bottom = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'bottom'", TextView.class);
    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.trade_rebalance_item_container, "field 'itemContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardRebalance target = this.target;
    // The null target doubles as the flag that makes a second unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLine = null;
    target.title = null;
    target.mothgain = null;
    target.bottom = null;
    target.itemContainer = null;
  }
}
