/*
 * Binds the fragment's annotated view fields to views found by id in the inflated layout, and
 * clears them again on unbind. The constructor assigns all seventeen fields from the source view.
 * findRequiredView and findRequiredViewAsType throw when an id is missing or a view has the wrong
 * type, using the description string to name the field. Because the fields are written directly
 * from this class, they cannot be private in the fragment.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class BankTransferFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private BankTransferFragment target;

  /**
   * Must run on the UI thread; source is the inflated root in which each id is looked up.
   */
  @UiThread
  public BankTransferFragment_ViewBinding(BankTransferFragment target, View source) {
    this.target = target;

    target.bankNameIv = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'bankNameIv'", TextView.class);
    target.fetchBalanceRow = Utils.findRequiredView(source, R.id.fetch_balance_row, "field 'fetchBalanceRow'");
    target.fetchBalanceRowDivider = Utils.findRequiredView(source, R.id.fetch_balance_row_divider, "field 'fetchBalanceRowDivider'");
    target.fetchBalanceValueTv = Utils.findRequiredViewAsType(source, R.id.fetch_balance_value, "field 'fetchBalanceValueTv'", TextView.class);
    target.fetchBalanceFaq = Utils.findRequiredViewAsType(source, R.id.fetch_balance_faq, "field 'fetchBalanceFaq'", ImageView.class);
    target.transferOutAll = Utils.findRequiredView(source, R.id.transfer_out_all, "field 'transferOutAll'");
    target.amountEt = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountEt'", EditText.class);
    target.passwordDivider = Utils.findRequiredView(source, R.id.password_divider, "field 'passwordDivider'");
    target.passwordGroupView = Utils.findRequiredView(source, R.id.password_group_view, "field 'passwordGroupView'");
    target.bankPasswordRow = Utils.findRequiredView(source, R.id.bank_password_row, "field 'bankPasswordRow'");
    target.fundPasswordRow = Utils.findRequiredView(source, R.id.fund_password_row, "field 'fundPasswordRow'");
    target.bankPasswordEt = Utils.findRequiredViewAsType(source, R.id.bank_password, "field 'bankPasswordEt'", EditText.class);
    target.fundPasswordEt = Utils.findRequiredViewAsType(source, R.id.fund_password, "field 'fundPasswordEt'", EditText.class);
    target.bankAvailableBalanceTv = Utils.findRequiredViewAsType(source, R.id.bank_available_balance, "field 'bankAvailableBalanceTv'", TextView.class);
    target.xjbAvailableTv = Utils.findRequiredViewAsType(source, R.id.xjb_available, "field 'xjbAvailableTv'", TextView.class);
    target.transferActionTv = Utils.findRequiredViewAsType(source, R.id.transfer_action, "field 'transferActionTv'", TextView.class);
    target.customerServiceTv = Utils.findRequiredViewAsType(source, R.id.customer_service, "field 'customerServiceTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BankTransferFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bankNameIv = null;
    target.fetchBalanceRow = null;
    target.fetchBalanceRowDivider = null;
    target.fetchBalanceValueTv = null;
    target.fetchBalanceFaq = null;
    target.transferOutAll = null;
    target.amountEt = null;
    target.passwordDivider = null;
    target.passwordGroupView = null;
    target.bankPasswordRow = null;
    target.fundPasswordRow = null;
    target.bankPasswordEt = null;
    target.fundPasswordEt = null;
    target.bankAvailableBalanceTv = null;
    target.xjbAvailableTv = null;
    target.transferActionTv = null;
    target.customerServiceTv = null;
  }
}
