/*
 * Connects PostStatusTips to its single character-count view by id on bind, and clears that
 * reference on unbind.
 */
package com.sollenex.android.community.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PostStatusTips_ViewBinding implements Unbinder {
  private PostStatusTips target;

  @UiThread
  public PostStatusTips_ViewBinding(PostStatusTips target, View source) {
    this.target = target;

    // Throws IllegalStateException when the id is missing or is not a TextView.
    target.inputCharCount = Utils.findRequiredViewAsType(source, R.id.input_char_count, "field 'inputCharCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostStatusTips target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputCharCount = null;
  }
}
