/*
 * Binds UserSearchFragment's refresh layout and list from the inflated root by id, failing if a
 * required view is missing or of another type, and clears both fields on unbind.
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

public class UserSearchFragment_ViewBinding implements Unbinder {
  private UserSearchFragment target;

  @UiThread
  public UserSearchFragment_ViewBinding(UserSearchFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so a second unbind call hits the check above
    // and throws.
    this.target = null;

    target.refreshLayout = null;
    target.listView = null;
  }
}
