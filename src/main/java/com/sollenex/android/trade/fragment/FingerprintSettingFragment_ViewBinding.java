/*
 * Binds the account list container of FingerprintSettingFragment from the source view and clears
 * it on unbind; a second unbind throws IllegalStateException.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class FingerprintSettingFragment_ViewBinding implements Unbinder {
  private FingerprintSettingFragment target;

  @UiThread
  public FingerprintSettingFragment_ViewBinding(FingerprintSettingFragment target, View source) {
    this.target = target;

    // Throws if logon_list is absent under source or is not a LinearLayout.
    target.logonListContainer = Utils.findRequiredViewAsType(source, R.id.logon_list, "field 'logonListContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FingerprintSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logonListContainer = null;
  }
}
