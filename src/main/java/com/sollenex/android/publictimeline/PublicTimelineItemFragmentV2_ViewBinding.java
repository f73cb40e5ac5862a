/*
 * Binds the list, the market-live container, the refresh image and the placeholder of a
 * PublicTimelineItemFragmentV2, and routes taps on the refresh image to onClickRefreshMarket.
 * unbind nulls those fields and removes the click listener, and may be called only once.
 */
package com.sollenex.android.publictimeline;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;

public class PublicTimelineItemFragmentV2_ViewBinding implements Unbinder {
  private PublicTimelineItemFragmentV2 target;

  /**
   * Kept only so unbind can detach the refresh click listener; the fragment itself sees this view
   * through its animateView field.
   */
  private View marketLiveRefreshView;

  @UiThread
  public PublicTimelineItemFragmentV2_ViewBinding(final PublicTimelineItemFragmentV2 target,
      View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", SNBPullToRefreshListView.class);
    target.marketLiveContainer = Utils.findRequiredViewAsType(source, R.id.market_live_container, "field 'marketLiveContainer'", LinearLayout.class);
    // A single lookup feeds both the animateView field (cast to ImageView) and the debounced click
    // handler, so both refer to the same view.
    view = Utils.findRequiredView(source, R.id.market_live_refresh, "field 'animateView' and method 'onClickRefreshMarket'");
    target.animateView = Utils.castView(view, R.id.market_live_refresh, "field 'animateView'", ImageView.class);
    marketLiveRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRefreshMarket();
      }
    });
    target.timelinePlaceHolder = Utils.findRequiredViewAsType(source, R.id.timeline_placeholder, "field 'timelinePlaceHolder'", FrameLayout.class);
  }

  /**
   * Throws IllegalStateException on a second call, because target is cleared before the fields are
   * nulled.
   */
  @Override
  @CallSuper
  public void unbind() {
    PublicTimelineItemFragmentV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.marketLiveContainer = null;
    target.animateView = null;
    target.timelinePlaceHolder = null;

    marketLiveRefreshView.setOnClickListener(null);
    marketLiveRefreshView = null;
  }
}
