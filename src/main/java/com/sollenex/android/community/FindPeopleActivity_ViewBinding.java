/*
 * Binds the industry list, the refresh layout and the search view of a find-people activity from
 * its inflated layout, and releases them in unbind. Construction fills the three fields, and
 * unbind nulls them and the target, so it may be called only once.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class FindPeopleActivity_ViewBinding implements Unbinder {
  private FindPeopleActivity target;

  @UiThread
  public FindPeopleActivity_ViewBinding(FindPeopleActivity target, View source) {
    this.target = target;

    target.industryListView = Utils.findRequiredViewAsType(source, R.id.industry_list, "field 'industryListView'", ListView.class);
    // The cast throws an IllegalStateException if the layout has a view of another type under this
    // ID.
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindPeopleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.industryListView = null;
    target.smartRefreshLayout = null;
    target.searchView = null;
  }
}
