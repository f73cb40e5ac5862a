/*
 * Wires StatusCardPrivateFund's @BindView fields to views under a given root and clears them again
 * on unbind. The constructor looks up each of the eleven ids under source, checks its type and
 * stores the view in the matching field. ButterKnife.bind(this) in the card's constructor creates
 * this binding with the card as both target and source. unbind nulls the same fields and the
 * target reference, so it can succeed only once.
 */
package com.sollenex.android.status.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardPrivateFund_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private StatusCardPrivateFund target;

    @UiThread
    public StatusCardPrivateFund_ViewBinding(StatusCardPrivateFund target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent under source or the view is not of the requested
        // class; the quoted field name goes into that error message.
        target.percentContainer = Utils.findRequiredViewAsType(source, R.id.fund_percent_container, "field 'percentContainer'", ViewGroup.class);
        target.percentTv = Utils.findRequiredViewAsType(source, R.id.fund_percent, "field 'percentTv'", TextView.class);
        target.percentTagTv = Utils.findRequiredViewAsType(source, R.id.fund_percent_tag, "field 'percentTagTv'", TextView.class);
        target.typeTv = Utils.findRequiredViewAsType(source, R.id.fund_type, "field 'typeTv'", TextView.class);
        target.strategyTv = Utils.findRequiredViewAsType(source, R.id.fund_strategy, "field 'strategyTv'", TextView.class);
        target.fundNameTv = Utils.findRequiredViewAsType(source, R.id.fund_name, "field 'fundNameTv'", TextView.class);
        target.userNameTv = Utils.findRequiredViewAsType(source, R.id.fund_user_name, "field 'userNameTv'", TextView.class);
        target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
        target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
        target.followerCountTv = Utils.findRequiredViewAsType(source, R.id.fund_follower_count, "field 'followerCountTv'", TextView.class);
        target.tipView = Utils.findRequiredViewAsType(source, R.id.qualified_investor_tip, "field 'tipView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusCardPrivateFund target = this.target;
        // A second unbind call fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the card's references to its child views once unbound.
        target.percentContainer = null;
        target.percentTv = null;
        target.percentTagTv = null;
        target.typeTv = null;
        target.strategyTv = null;
        target.fundNameTv = null;
        target.userNameTv = null;
        target.followBtn = null;
        target.followedBtn = null;
        target.followerCountTv = null;
        target.tipView = null;
    }
}
