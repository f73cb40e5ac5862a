/*
 * Binds BonusListActivity's recycler view and refresh layout by id from a source view. It raises
 * an error for a missing or wrongly typed view. unbind nulls both fields and clears its own
 * target, so a second unbind throws IllegalStateException.
 */
package com.sollenex.android.community;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;

public class BonusListActivity_ViewBinding implements Unbinder {
    private BonusListActivity target;

    @UiThread
    public BonusListActivity_ViewBinding(BonusListActivity target, View source) {
        this.target = target;

        // The description string names the field in the error raised when the view is missing or
        // has the wrong type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.bonus_list, "field 'recyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BonusListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is cleared before the fields are nulled; that cleared target is what a
            // later unbind call detects.
            this.target = null;

            target.recyclerView = null;
            target.refreshLayout = null;
        }
    }
}
