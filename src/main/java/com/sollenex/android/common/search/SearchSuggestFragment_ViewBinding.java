/*
 * ButterKnife binding for the suggestion fragment. The constructor looks up the required
 * RecyclerView with id listview in the source view and assigns it to the target's field; unbind
 * clears that field and the target.
 */
package com.sollenex.android.common.search;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SearchSuggestFragment_ViewBinding implements Unbinder {
  private SearchSuggestFragment target;

  @UiThread
  public SearchSuggestFragment_ViewBinding(SearchSuggestFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchSuggestFragment target = this.target;
    // Nulling target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
