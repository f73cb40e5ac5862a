/*
 * Binds the five views of UserStatusSearchActivity from the source view into its fields by id;
 * each lookup fails if the view is missing or of another type. unbind nulls those fields and its
 * own reference to the activity, so the views are not held after teardown.
 */
package com.sollenex.android.common.search;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;

public class UserStatusSearchActivity_ViewBinding implements Unbinder {
  private UserStatusSearchActivity target;

  @UiThread
  public UserStatusSearchActivity_ViewBinding(UserStatusSearchActivity target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.shimmer_loading_view, "field 'loadingView'", SNBShimmerLoadingView.class);
    target.searchViewContainer = Utils.findRequiredViewAsType(source, R.id.search_view_container, "field 'searchViewContainer'", RelativeLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.user_status_search_listview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserStatusSearchActivity target = this.target;
    // Calling unbind a second time throws here, because target was already nulled by the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.searchViewContainer = null;
    target.searchView = null;
    target.refreshLayout = null;
    target.recyclerView = null;
  }
}
