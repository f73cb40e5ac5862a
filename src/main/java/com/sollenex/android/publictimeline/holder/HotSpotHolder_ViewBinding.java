/*
 * Assigns HotSpotHolder's RecyclerView from the hot_spot id under a root view, throwing if it is
 * missing or of another class. unbind clears it and throws if called a second time.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class HotSpotHolder_ViewBinding implements Unbinder {
  private HotSpotHolder target;

  @UiThread
  public HotSpotHolder_ViewBinding(HotSpotHolder target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.hot_spot, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotSpotHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
