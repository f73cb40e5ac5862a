/*
 * Finds the required refresh TextView by id and assigns it to the holder's field; unbind sets that
 * field back to null.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class RefreshHolder_ViewBinding implements Unbinder {
  private RefreshHolder target;

  @UiThread
  public RefreshHolder_ViewBinding(RefreshHolder target, View source) {
    this.target = target;

    // The lookup throws if the layout has no view with this id, or if that view is not a TextView.
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh_id, "field 'refresh'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RefreshHolder target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh = null;
  }
}
