/*
 * Wires the refresh layout and the list from an inflated view into a StockLiveFragment, and clears
 * them again on unbind. The constructor looks up each id as a required view of the given type.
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

public class StockLiveFragment_ViewBinding implements Unbinder {

    private StockLiveFragment target;

    @UiThread
    public StockLiveFragment_ViewBinding(StockLiveFragment target, View source) {
        this.target = target;
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StockLiveFragment target = this.target;
        if (target == null) {
            // Unbinding is allowed only once; a second call throws because the target was already
            // cleared.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.refreshLayout = null;
        target.listView = null;
    }
}
