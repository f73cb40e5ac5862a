/*
 * Binds a CubeSearchFragment's refresh layout and list fields to the views with ids layout_refresh
 * and list inside the given root view. Unbind nulls both fields and the stored target, so it can
 * succeed only once.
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

public class CubeSearchFragment_ViewBinding implements Unbinder {
    private CubeSearchFragment target;

    @UiThread
    public CubeSearchFragment_ViewBinding(CubeSearchFragment target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CubeSearchFragment target = this.target;
        // After a first unbind the target is null, so calling again fails here and touches no
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.listView = null;
    }
}
