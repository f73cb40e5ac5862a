/*
 * ButterKnife binding for USearchActivity that looks up its eleven view fields from the layout. It
 * also attaches a debounced click handler to the search input that forwards to inputClick. The
 * input view is kept in a field so that unbind can detach that listener after nulling the
 * activity's fields.
 */
package com.sollenex.android.common.search;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class USearchActivity_ViewBinding implements Unbinder {
  private USearchActivity target;

  /**
   * The search input view, kept so that unbind can remove its click listener.
   */
  private View inputView;

  @UiThread
  public USearchActivity_ViewBinding(USearchActivity target, View source) {
    this.target = target;

    target.mSearchStatus = Utils.findRequiredViewAsType(source, R.id.btn_search_status, "field 'mSearchStatus'", TextView.class);
    View view;
    // The input is looked up once, cast to EditText for the field, and reused for the click
    // listener. The description names both the field and the method, so a missing id reports both.
    view = Utils.findRequiredView(source, R.id.search_input_text, "field 'mSearchInput' and method 'inputClick'");
    target.mSearchInput = Utils.castView(view, R.id.search_input_text, "field 'mSearchInput'", EditText.class);
    inputView = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread has run
    // again, so a burst of taps calls inputClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.inputClick(clickedView);
      }
    });
    target.mButton = Utils.findRequiredViewAsType(source, R.id.action_upload, "field 'mButton'", ImageView.class);
    target.mDeleteTxtButton = Utils.findRequiredViewAsType(source, R.id.action_delete_text, "field 'mDeleteTxtButton'", ImageView.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.ti_tab_indicator, "field 'mIndicator'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_view_pager, "field 'mViewPager'", SNBViewPager.class);
    target.mResultLayout = Utils.findRequiredViewAsType(source, R.id.ll_search_result, "field 'mResultLayout'", LinearLayout.class);
    target.mSearchBarLoading = Utils.findRequiredViewAsType(source, R.id.iv_search_bar_loading, "field 'mSearchBarLoading'", ImageView.class);
    target.actionCloseView = Utils.findRequiredViewAsType(source, R.id.action_close, "field 'actionCloseView'", TextView.class);
    target.defaultLayout = Utils.findRequiredViewAsType(source, R.id.fl_default, "field 'defaultLayout'", FrameLayout.class);
    target.suggestLayout = Utils.findRequiredViewAsType(source, R.id.fl_suggest, "field 'suggestLayout'", FrameLayout.class);
  }

  /**
   * A second call throws. Removing the input's listener matters because that listener refers to
   * the activity; after unbind the input no longer holds that reference.
   */
  @Override
  @CallSuper
  public void unbind() {
    USearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchStatus = null;
    target.mSearchInput = null;
    target.mButton = null;
    target.mDeleteTxtButton = null;
    target.mIndicator = null;
    target.mViewPager = null;
    target.mResultLayout = null;
    target.mSearchBarLoading = null;
    target.actionCloseView = null;
    target.defaultLayout = null;
    target.suggestLayout = null;

    inputView.setOnClickListener(null);
    inputView = null;
  }
}
