/*
 * Connects ClearedPositionDetailHeadView to its inflated layout by finding ten views by id and
 * storing them in the head view's fields, eight as TextView and the two help icons as plain View.
 * No click handlers are set here, because the head view attaches its own to the help icons after
 * binding, so unbind() only has to null the fields.
 */
package com.sollenex.android.trade.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class ClearedPositionDetailHeadView_ViewBinding implements Unbinder {
  private ClearedPositionDetailHeadView target;

  @UiThread
  public ClearedPositionDetailHeadView_ViewBinding(ClearedPositionDetailHeadView target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is of the wrong type, naming the field in
    // the message, so the layout must contain every one of these ids.
    target.profitTextView = Utils.findRequiredViewAsType(source, R.id.profit, "field 'profitTextView'", TextView.class);
    target.profitRateTextView = Utils.findRequiredViewAsType(source, R.id.profit_rate, "field 'profitRateTextView'", TextView.class);
    target.openDateTextView = Utils.findRequiredViewAsType(source, R.id.open_date, "field 'openDateTextView'", TextView.class);
    target.clearedDateTextView = Utils.findRequiredViewAsType(source, R.id.cleared_date, "field 'clearedDateTextView'", TextView.class);
    target.holdingDaysTextView = Utils.findRequiredViewAsType(source, R.id.holding_days, "field 'holdingDaysTextView'", TextView.class);
    target.matchedFeeTextView = Utils.findRequiredViewAsType(source, R.id.matched_fee, "field 'matchedFeeTextView'", TextView.class);
    target.costTotalAmountTextView = Utils.findRequiredViewAsType(source, R.id.cost_total_amount, "field 'costTotalAmountTextView'", TextView.class);
    target.incomeTotalAmountTextView = Utils.findRequiredViewAsType(source, R.id.income_total_amount, "field 'incomeTotalAmountTextView'", TextView.class);
    // The help icons need no cast; only their clicks and their identity are used.
    target.costTotalAmountFAQView = Utils.findRequiredView(source, R.id.faq_cost_total_amount, "field 'costTotalAmountFAQView'");
    target.incomeTotalAmountFAQView = Utils.findRequiredView(source, R.id.faq_income_total_amount, "field 'incomeTotalAmountFAQView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearedPositionDetailHeadView target = this.target;
    // A second unbind() throws because the first clears target; after unbinding, every view field
    // of the head view is null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.profitTextView = null;
    target.profitRateTextView = null;
    target.openDateTextView = null;
    target.clearedDateTextView = null;
    target.holdingDaysTextView = null;
    target.matchedFeeTextView = null;
    target.costTotalAmountTextView = null;
    target.incomeTotalAmountTextView = null;
    target.costTotalAmountFAQView = null;
    target.incomeTotalAmountFAQView = null;
  }
}
