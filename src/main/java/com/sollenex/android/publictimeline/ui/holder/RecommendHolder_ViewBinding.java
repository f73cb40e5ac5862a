/*
 * Connects a RecommendHolder to its views. The constructor looks up the header title and the
 * RecyclerView by id and assigns them to the holder's fields, throwing if either is missing or of
 * the wrong type. unbind clears those fields again.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class RecommendHolder_ViewBinding implements Unbinder {
  private RecommendHolder target;

  @UiThread
  public RecommendHolder_ViewBinding(RecommendHolder target, View source) {
    this.target = target;

    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.recommend_title, "field 'headerTitle'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.recommend_container, "field 'list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendHolder target = this.target;
    // A second unbind throws, because target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTitle = null;
    target.list = null;
  }
}
