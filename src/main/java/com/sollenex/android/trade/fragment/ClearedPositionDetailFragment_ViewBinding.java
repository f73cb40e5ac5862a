/*
 * Binds the title text view and the back and quote click targets of ClearedPositionDetailFragment,
 * routing clicks to its back and toQuote methods. unbind clears the field and both listeners, and
 * can succeed only once.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class ClearedPositionDetailFragment_ViewBinding implements Unbinder {
  private ClearedPositionDetailFragment target;

  /**
   * Kept only so unbind can remove this view's listener.
   */
  private View viewTitleBack;

  private View viewStockDetailQuote;

  @UiThread
  public ClearedPositionDetailFragment_ViewBinding(final ClearedPositionDetailFragment target,
      View source) {
    this.target = target;

    target.uiTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'uiTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.title_back, "method 'back'");
    viewTitleBack = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before the previous one has been
    // handled, then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.stock_detail_quote, "method 'toQuote'");
    viewStockDetailQuote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toQuote();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearedPositionDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiTitle = null;

    // Detaching the listeners stops the views from holding the fragment after unbind.
    viewTitleBack.setOnClickListener(null);
    viewTitleBack = null;
    viewStockDetailQuote.setOnClickListener(null);
    viewStockDetailQuote = null;
  }
}
