/*
 * Binds the four views of an EvaRankDetailView.LandscapeViewHolder from a row's root view by
 * resource id, and implements ButterKnife's Unbinder to clear them again. The constructor assigns
 * each field through Utils.findRequiredViewAsType, which checks that the view exists and has the
 * expected type. unbind nulls the same fields and may run only once, since a second call finds
 * holder already null and throws.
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
import com.sollenex.android.common.widget.DINTextView;

public class EvaRankDetailView$LandscapeViewHolder_ViewBinding implements Unbinder {
  private EvaRankDetailView.LandscapeViewHolder holder;

  @UiThread
  public EvaRankDetailView$LandscapeViewHolder_ViewBinding(EvaRankDetailView.LandscapeViewHolder target,
      View source) {
    this.holder = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", DINTextView.class);
    target.llYieldContainer = Utils.findRequiredViewAsType(source, R.id.yeild_container, "field 'llYieldContainer'", LinearLayout.class);
    target.tvEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_evaluate, "field 'tvEvaluate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaRankDetailView.LandscapeViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing holder before the fields means any later unbind call reaches the exception above.
    this.holder = null;

    holder.tvName = null;
    holder.tvCode = null;
    holder.llYieldContainer = null;
    holder.tvEvaluate = null;
  }
}
