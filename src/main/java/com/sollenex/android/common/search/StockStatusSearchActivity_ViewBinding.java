/*
 * ButterKnife binding for StockStatusSearchActivity. The constructor fills the activity's five
 * view fields from the inflated layout, and unbind nulls those fields and drops the target.
 */
package com.sollenex.android.common.search;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;

public class StockStatusSearchActivity_ViewBinding implements Unbinder {
  private StockStatusSearchActivity target;

  /**
   * findRequiredViewAsType fails with the quoted field description when a view is missing or has
   * another type, so the layout must contain all five ids with matching types.
   */
  @UiThread
  public StockStatusSearchActivity_ViewBinding(StockStatusSearchActivity target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.shimmer_loading_view, "field 'loadingView'", SNBShimmerLoadingView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
    target.simpleTabIndicator = Utils.findRequiredViewAsType(source, R.id.tab_indicator_view, "field 'simpleTabIndicator'", SimpleTabIndicator.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  /**
   * A second call throws because the first clears target. The local copy lets the fields be nulled
   * after the field is cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    StockStatusSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.searchView = null;
    target.simpleTabIndicator = null;
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
