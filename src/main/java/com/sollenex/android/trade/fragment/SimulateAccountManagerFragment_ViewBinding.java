/*
 * Connects the fragment's accountListView field to the R.id.account_list LinearLayout in the given
 * view, failing if that view is missing or of another type; unbind() clears the field and throws
 * IllegalStateException if called a second time.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulateAccountManagerFragment_ViewBinding implements Unbinder {
  private SimulateAccountManagerFragment target;

  @UiThread
  public SimulateAccountManagerFragment_ViewBinding(SimulateAccountManagerFragment target,
      View source) {
    this.target = target;

    target.accountListView = Utils.findRequiredViewAsType(source, R.id.account_list, "field 'accountListView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulateAccountManagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountListView = null;
  }
}
