/*
 * Attaches six views under a root view to the matching fields of a MentionMeStatusFragment, and
 * later detaches them. The constructor looks up each view by id and casts it to the field's type.
 * unbind() nulls those same fields and drops the stored target, so a binding can be cleared only
 * once.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;

public class MentionMeStatusFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); null afterwards marks the binding as cleared, and a
   * second unbind() then throws.
   */
  private MentionMeStatusFragment target;

  @UiThread
  public MentionMeStatusFragment_ViewBinding(MentionMeStatusFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given class;
    // the quoted field name goes into that error message.
    target.actionBack = Utils.findRequiredViewAsType(source, R.id.action_back, "field 'actionBack'", RelativeLayout.class);
    target.returnToTopLeft = Utils.findRequiredViewAsType(source, R.id.return_to_top_left, "field 'returnToTopLeft'", RelativeLayout.class);
    target.returnToTopRight = Utils.findRequiredViewAsType(source, R.id.return_to_top_right, "field 'returnToTopRight'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.shimmer_loading_view, "field 'loadingView'", SNBShimmerLoadingView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.sw_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MentionMeStatusFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBack = null;
    target.returnToTopLeft = null;
    target.returnToTopRight = null;
    target.loadingView = null;
    target.refreshLayout = null;
    target.recyclerView = null;
  }
}
