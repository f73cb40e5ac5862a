/*
 * ButterKnife binding that fills the fragment's refresh layout and list from its root view and
 * clears both on unbind.
 */
package com.sollenex.android.common.search;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;

public class StockTopicFragment_ViewBinding implements Unbinder {
  private StockTopicFragment target;

  /**
   * Both views are required: a missing id or a different view type fails with the quoted field
   * name.
   */
  @UiThread
  public StockTopicFragment_ViewBinding(StockTopicFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
  }

  /**
   * Can run only once, because a second call finds target cleared and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    StockTopicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.listView = null;
  }
}
