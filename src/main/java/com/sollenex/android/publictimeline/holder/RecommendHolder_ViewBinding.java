/*
 * Assigns RecommendHolder's title view and RecyclerView from the inflated layout and sets them
 * back to null on unbind. Each lookup throws with the quoted field name if the id is missing or
 * the view type differs. unbind throws when called a second time.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class RecommendHolder_ViewBinding implements Unbinder {
    private RecommendHolder holder;

    @UiThread
    public RecommendHolder_ViewBinding(RecommendHolder holder, View source) {
        this.holder = holder;

        holder.headerTitle = Utils.findRequiredViewAsType(source, R.id.recommend_title, "field 'headerTitle'", TextView.class);
        holder.list = Utils.findRequiredViewAsType(source, R.id.recommend_container, "field 'list'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecommendHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.headerTitle = null;
        // Nulling the fields lets the released views be collected even if the holder object itself
        // stays referenced.
        holder.list = null;
    }
}
