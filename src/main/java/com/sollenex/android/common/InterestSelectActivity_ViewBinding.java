/*
 * Wires InterestSelectActivity's views and click handlers. The constructor looks up the title and
 * both option images as required views, assigns them to the activity's fields, and attaches
 * debounced click listeners to the two images and the skip text. unbind reverses this, clearing
 * the fields and listeners so the activity is no longer referenced.
 */
package com.sollenex.android.common;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterestSelectActivity_ViewBinding implements Unbinder {
  private InterestSelectActivity target;

  private View userView;
  private View freshView;
  private View skipView;

  @UiThread
  public InterestSelectActivity_ViewBinding(InterestSelectActivity target, View source) {
    this.target = target;

    target.titleImage = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'titleImage'", ImageView.class);
    // Required lookups throw if the id is missing from the layout, and the message names the field
    // or method.
    View view = Utils.findRequiredView(source, R.id.iv_user, "field 'userImage' and method 'clickUser'");
    target.userImage = Utils.castView(view, R.id.iv_user, "field 'userImage'", ImageView.class);
    userView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUser(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_fresh, "field 'freshImage' and method 'clickFresh'");
    target.freshImage = Utils.castView(view, R.id.iv_fresh, "field 'freshImage'", ImageView.class);
    freshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFresh(v);
      }
    });
    // The skip view only gets a listener; no activity field holds it.
    view = Utils.findRequiredView(source, R.id.tv_skip, "method 'skip'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.skip(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InterestSelectActivity target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleImage = null;
    target.userImage = null;
    target.freshImage = null;

    userView.setOnClickListener(null);
    userView = null;
    freshView.setOnClickListener(null);
    freshView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
