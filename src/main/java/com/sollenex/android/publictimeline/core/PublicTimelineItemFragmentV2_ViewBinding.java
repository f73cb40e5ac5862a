/*
 * Binds five views of a PublicTimelineItemFragmentV2 layout to its fields and routes clicks on the
 * market refresh view to onClickRefreshMarket; unbind clears them. It follows the same lookup,
 * single-unbind and listener-removal rules as PublicTimelineFragmentV2_ViewBinding.
 */
package com.sollenex.android.publictimeline.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;

public class PublicTimelineItemFragmentV2_ViewBinding implements Unbinder {
    private PublicTimelineItemFragmentV2 target;

    private View marketLiveRefreshView;

    @UiThread
    public PublicTimelineItemFragmentV2_ViewBinding(final PublicTimelineItemFragmentV2 target, View source) {
        this.target = target;
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.marketLiveContainer = Utils.findRequiredViewAsType(source, R.id.market_live_container, "field 'marketLiveContainer'", LinearLayout.class);

        // market_live_refresh is both the animateView field and the refresh click target, so one
        // lookup is cast to ImageView and also kept in marketLiveRefreshView for unbinding.
        View viewAnimate = Utils.findRequiredView(source, R.id.market_live_refresh, "field 'animateView' and method 'onClickRefreshMarket'");
        target.animateView = Utils.castView(viewAnimate, R.id.market_live_refresh, "field 'animateView'", ImageView.class);
        marketLiveRefreshView = viewAnimate;
        viewAnimate.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClickRefreshMarket();
            }
        });

        target.timelinePlaceHolder = Utils.findRequiredViewAsType(source, R.id.timeline_placeholder, "field 'timelinePlaceHolder'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PublicTimelineItemFragmentV2 target = this.target;
        // A repeated unbind throws here, because the first call has already set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.listView = null;
        target.refreshLayout = null;
        target.marketLiveContainer = null;
        target.animateView = null;
        target.timelinePlaceHolder = null;

        // Removing the listener releases its captured reference to target before the view
        // reference is dropped.
        marketLiveRefreshView.setOnClickListener(null);
        marketLiveRefreshView = null;
    }
}
