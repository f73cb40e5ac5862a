/*
 * Fills HotTagHolder's RecyclerView field when ButterKnife binds the holder, and clears it on
 * unbind.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class HotTagHolder_ViewBinding implements Unbinder {
    private HotTagHolder holder;

    @UiThread
    public HotTagHolder_ViewBinding(HotTagHolder holder, View source) {
        this.holder = holder;

        // Throws an exception naming the field if no view has this id or if that view is not a
        // RecyclerView.
        holder.recyclerView = Utils.findRequiredViewAsType(source, R.id.hot_spot, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HotTagHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before the field, so a second unbind hits the exception above.
        this.holder = null;

        holder.recyclerView = null;
    }
}
