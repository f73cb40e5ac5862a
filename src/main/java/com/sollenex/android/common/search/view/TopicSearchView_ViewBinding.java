/*
 * Binds the four TextView fields of a TopicSearchView to views found by id in a source view, and
 * clears them again on unbind. unbind may run only once: it nulls its own target first, so a
 * second call throws IllegalStateException.
 */
package com.sollenex.android.common.search.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TopicSearchView_ViewBinding implements Unbinder {
  private TopicSearchView target;

  @UiThread
  public TopicSearchView_ViewBinding(TopicSearchView target, View source) {
    this.target = target;

    // Each lookup is required and type-checked, so a missing id or a view of another class makes
    // Utils throw, naming the field.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvHotIcon = Utils.findRequiredViewAsType(source, R.id.tv_hot_icon, "field 'tvHotIcon'", TextView.class);
    target.tvDiscuss = Utils.findRequiredViewAsType(source, R.id.tv_discuss, "field 'tvDiscuss'", TextView.class);
    target.tvRead = Utils.findRequiredViewAsType(source, R.id.tv_read, "field 'tvRead'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicSearchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvHotIcon = null;
    target.tvDiscuss = null;
    target.tvRead = null;
  }
}
