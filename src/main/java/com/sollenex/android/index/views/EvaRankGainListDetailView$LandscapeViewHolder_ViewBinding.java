/*
 * Connects a LandscapeViewHolder to the views in its row layout. The constructor looks up each
 * required child of the row by id, casts it to the field's type and stores it in the holder.
 * unbind() clears those fields and drops the holder reference. A second call to unbind() finds the
 * reference already null and throws IllegalStateException, so each binding can be released once
 * only.
 */
package com.sollenex.android.index.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class EvaRankGainListDetailView$LandscapeViewHolder_ViewBinding implements Unbinder {
    private EvaRankGainListDetailView.LandscapeViewHolder target;

    @UiThread
    public EvaRankGainListDetailView$LandscapeViewHolder_ViewBinding(EvaRankGainListDetailView.LandscapeViewHolder target, View source) {
        this.target = target;

        // Lookups use the ids from the row layout; the holder's @BindView annotations name the
        // same ids, so a renamed id must change in both places.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
        target.llYieldContainer = Utils.findRequiredViewAsType(source, R.id.yeild_container, "field 'llYieldContainer'", LinearLayout.class);
        target.tvEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_evaluate, "field 'tvEvaluate'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EvaRankGainListDetailView.LandscapeViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tvCode = null;
        target.llYieldContainer = null;
        target.tvEvaluate = null;
    }
}
