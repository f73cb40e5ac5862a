/*
 * Connects eight views of a broker manager layout to fields of BrokerManagerFragment and
 * disconnects them again. The constructor looks each id up under source and casts it to the
 * expected type. unbind nulls the same fields and can succeed only once per instance.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class BrokerManagerFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind so the fields can be cleared; null afterwards marks this binding as spent.
   */
  private BrokerManagerFragment target;

  @UiThread
  public BrokerManagerFragment_ViewBinding(BrokerManagerFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.logonTitleTv = Utils.findRequiredViewAsType(source, R.id.logon_title, "field 'logonTitleTv'", TextView.class);
    target.logonListContainer = Utils.findRequiredViewAsType(source, R.id.logon_list, "field 'logonListContainer'", LinearLayout.class);
    target.openingTitleTv = Utils.findRequiredViewAsType(source, R.id.opening_title, "field 'openingTitleTv'", TextView.class);
    target.openingListContainer = Utils.findRequiredViewAsType(source, R.id.opening_list, "field 'openingListContainer'", LinearLayout.class);
    target.loginMoreTitleTv = Utils.findRequiredViewAsType(source, R.id.login_more_title, "field 'loginMoreTitleTv'", TextView.class);
    target.loginMoreListContainer = Utils.findRequiredViewAsType(source, R.id.login_more_list, "field 'loginMoreListContainer'", LinearLayout.class);
    target.tradeAgreementTv = Utils.findRequiredViewAsType(source, R.id.trade_agreement, "field 'tradeAgreementTv'", TextView.class);
    target.openAccountTv = Utils.findRequiredViewAsType(source, R.id.open_account, "field 'openAccountTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrokerManagerFragment target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logonTitleTv = null;
    target.logonListContainer = null;
    target.openingTitleTv = null;
    target.openingListContainer = null;
    target.loginMoreTitleTv = null;
    target.loginMoreListContainer = null;
    target.tradeAgreementTv = null;
    target.openAccountTv = null;
  }
}
