/*
 * Connects a LandscapeViewHolder to its row layout. The constructor finds the name, code,
 * yield-cell container and evaluate views under source and stores them in the holder, and unbind
 * sets those fields back to null. A binding can be cleared only once: a second unbind finds target
 * null and throws IllegalStateException.
 */
package com.sollenex.android.index.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SmartIndexDetailView$LandscapeViewHolder_ViewBinding implements Unbinder {
  private SmartIndexDetailView.LandscapeViewHolder target;

  @UiThread
  public SmartIndexDetailView$LandscapeViewHolder_ViewBinding(SmartIndexDetailView.LandscapeViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.llYieldContainer = Utils.findRequiredViewAsType(source, R.id.yeild_container, "field 'llYieldContainer'", LinearLayout.class);
    target.tvEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_evaluate, "field 'tvEvaluate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmartIndexDetailView.LandscapeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks the binding as spent, so any later unbind fails at
    // the check above.
    this.target = null;

    target.tvName = null;
    target.tvCode = null;
    target.llYieldContainer = null;
    target.tvEvaluate = null;
  }
}
