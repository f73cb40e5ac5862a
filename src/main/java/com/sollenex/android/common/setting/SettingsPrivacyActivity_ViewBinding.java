/*
 * Binds the privacy activity's switch field to the chk_receiving_info view, failing if the layout
 * lacks it, and clears that field on unbind.
 */
package com.sollenex.android.common.setting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SwitchButton;

public class SettingsPrivacyActivity_ViewBinding implements Unbinder {
  private SettingsPrivacyActivity target;

  @UiThread
  public SettingsPrivacyActivity_ViewBinding(SettingsPrivacyActivity target, View source) {
    this.target = target;
    target.receivingInfo = Utils.findRequiredViewAsType(source, R.id.chk_receiving_info, "field 'receivingInfo'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsPrivacyActivity target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.receivingInfo = null;
  }
}
