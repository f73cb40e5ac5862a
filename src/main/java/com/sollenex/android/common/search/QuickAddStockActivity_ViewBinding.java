/*
 * Binds QuickAddStockActivity's search view field to the SNBSearchView with id search_view in the
 * given root view. unbind nulls that field and forgets the activity, and a second unbind throws.
 */
package com.sollenex.android.common.search;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class QuickAddStockActivity_ViewBinding implements Unbinder {
  private QuickAddStockActivity target;

  @UiThread
  public QuickAddStockActivity_ViewBinding(QuickAddStockActivity target, View source) {
    this.target = target;

    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickAddStockActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
  }
}
