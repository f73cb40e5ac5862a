/*
 * Assigns StatusCardRebalance's five annotated fields from the views found by id under source, and
 * unbind sets them back to null. unbind clears the target reference first, so a second call finds
 * it null and throws IllegalStateException without touching the card.
 */
package com.sollenex.android.status.ui.view;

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

    target.titleLine = Utils.findRequiredView(source, R.id.title_line, "field 'titleLine'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mothgain = Utils.findRequiredViewAsType(source, R.id.mothgain, "field 'mothgain'", TextView.class);
    target.bottom = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'bottom'", TextView.class);
    // The container is typed as LinearLayout because bind removes and adds item rows through this
    // field.
    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.trade_rebalance_item_container, "field 'itemContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardRebalance target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLine = null;
    target.title = null;
    target.mothgain = null;
    target.bottom = null;
    target.itemContainer = null;
  }
}
