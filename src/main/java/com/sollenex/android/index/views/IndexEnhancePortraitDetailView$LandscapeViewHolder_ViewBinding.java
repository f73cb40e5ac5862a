/*
 * Butter Knife binding that fills a LandscapeViewHolder's five TextView fields from its item view,
 * and clears them again in unbind. The holder's constructor triggers it through ButterKnife.bind,
 * so those holder fields must stay non-private for these direct assignments to compile.
 */
package com.sollenex.android.index.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class IndexEnhancePortraitDetailView$LandscapeViewHolder_ViewBinding implements Unbinder {
  private IndexEnhancePortraitDetailView.LandscapeViewHolder target;

  @UiThread
  public IndexEnhancePortraitDetailView$LandscapeViewHolder_ViewBinding(IndexEnhancePortraitDetailView.LandscapeViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing from the inflated layout or the
    // view found is not a TextView, so a row layout without any one of these five ids fails as
    // soon as a holder is created.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_fd_name, "field 'tvName'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_fd_code, "field 'tvCode'", TextView.class);
    target.tvEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_evaluate, "field 'tvEvaluate'", TextView.class);
    target.tvYield0 = Utils.findRequiredViewAsType(source, R.id.tv_yield_0, "field 'tvYield0'", TextView.class);
    target.tvYield1 = Utils.findRequiredViewAsType(source, R.id.tv_yield_1, "field 'tvYield1'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexEnhancePortraitDetailView.LandscapeViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvCode = null;
    target.tvEvaluate = null;
    target.tvYield0 = null;
    target.tvYield1 = null;
  }
}
