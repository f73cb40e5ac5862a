/*
 * Binds TimeLineCardHashTag's one title field to the hash_tag_title view under a source view, and
 * fails if that view is absent or not a TextView. unbind nulls the field and throws if it is
 * called a second time.
 */
package com.sollenex.android.common.search.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TimeLineCardHashTag_ViewBinding implements Unbinder {
  private TimeLineCardHashTag target;

  @UiThread
  public TimeLineCardHashTag_ViewBinding(TimeLineCardHashTag target, View source) {
    this.target = target;

    target.hashTagTitle = Utils.findRequiredViewAsType(source, R.id.hash_tag_title, "field 'hashTagTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineCardHashTag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hashTagTitle = null;
  }
}
