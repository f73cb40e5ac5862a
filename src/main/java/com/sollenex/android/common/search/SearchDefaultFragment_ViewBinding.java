/*
 * Binds SearchDefaultFragment's annotated fields to views and wires the top-list click, as
 * ButterKnife does for classes named with the _ViewBinding suffix. The constructor looks up each
 * required view by id, casts it to the field's type and stores it, then attaches a debouncing
 * listener that calls clickTopList. unbind nulls every field, detaches that listener and marks
 * itself cleared, so a second call throws.
 */
package com.sollenex.android.common.search;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.CommonFlowLayout;
import com.sollenex.android.common.widget.NoScrollGridView;
import com.sollenex.android.community.timeline.exposure.view.AdRelativeLayout;

public class SearchDefaultFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; set to null in unbind to mark the bindings cleared.
   */
  private SearchDefaultFragment target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View topListView;

  @UiThread
  public SearchDefaultFragment_ViewBinding(final SearchDefaultFragment target, View source) {
    this.target = target;

    // ButterKnife's required lookups throw when a view is missing or of the wrong type; the quoted
    // text names the field in that error.
    target.mSearchHotView = Utils.findRequiredViewAsType(source, R.id.gv_recommend, "field 'mSearchHotView'", NoScrollGridView.class);
    target.todayHotView = Utils.findRequiredViewAsType(source, R.id.gv_today_hot, "field 'todayHotView'", NoScrollGridView.class);
    target.retractHistoryView = Utils.findRequiredViewAsType(source, R.id.tv_retract_history, "field 'retractHistoryView'", TextView.class);
    target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFlowLayout'", CommonFlowLayout.class);
    target.mClearHistoryView = Utils.findRequiredViewAsType(source, R.id.tv_clear_history, "field 'mClearHistoryView'", ImageView.class);
    target.mSearchHistoryLayout = Utils.findRequiredViewAsType(source, R.id.ll_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
    target.mSearchHotLayout = Utils.findRequiredViewAsType(source, R.id.ll_search_hot, "field 'mSearchHotLayout'", LinearLayout.class);
    target.todayHotLayout = Utils.findRequiredViewAsType(source, R.id.ll_today_hot, "field 'todayHotLayout'", LinearLayout.class);
    target.mSearchBannerLayout = Utils.findRequiredViewAsType(source, R.id.rl_search_banner, "field 'mSearchBannerLayout'", AdRelativeLayout.class);
    target.mSearchBanner = Utils.findRequiredViewAsType(source, R.id.iv_search_banner, "field 'mSearchBanner'", ImageView.class);
    target.mMarkAdView = Utils.findRequiredViewAsType(source, R.id.mark_ad, "field 'mMarkAdView'", TextView.class);
    target.mCloseAd = Utils.findRequiredViewAsType(source, R.id.ib_close_ad, "field 'mCloseAd'", ImageButton.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyLayout'", LinearLayout.class);
    target.tvHotTitle = Utils.findRequiredViewAsType(source, R.id.tv_hot_title, "field 'tvHotTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_top_list, "method 'clickTopList'");
    topListView = view;
    // Debouncing drops rapid repeat taps, so clickTopList runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTopList();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchDefaultFragment target = this.target;
    // Guards against a second unbind after the fields were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchHotView = null;
    target.todayHotView = null;
    target.retractHistoryView = null;
    target.mFlowLayout = null;
    target.mClearHistoryView = null;
    target.mSearchHistoryLayout = null;
    target.mSearchHotLayout = null;
    target.todayHotLayout = null;
    target.mSearchBannerLayout = null;
    target.mSearchBanner = null;
    target.mMarkAdView = null;
    target.mCloseAd = null;
    target.mEmptyLayout = null;
    target.tvHotTitle = null;

    // Detaching the listener stops the view holding a reference to the fragment through the
    // anonymous class.
    topListView.setOnClickListener(null);
    topListView = null;
  }
}
