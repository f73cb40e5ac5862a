/*
 * Assigns and clears the bonus title view of a StatusCardBonus. The constructor finds it under
 * source or throws, and unbind sets it to null.
 */
package com.sollenex.android.status.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardBonus_ViewBinding implements Unbinder {
  private StatusCardBonus target;

  @UiThread
  public StatusCardBonus_ViewBinding(StatusCardBonus target, View source) {
    this.target = target;

    target.bonusTitle = Utils.findRequiredViewAsType(source, R.id.status_bonus_name, "field 'bonusTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardBonus target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind hits the null check and throws.
    this.target = null;

    target.bonusTitle = null;
  }
}
