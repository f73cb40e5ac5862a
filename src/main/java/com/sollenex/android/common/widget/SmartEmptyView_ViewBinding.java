/*
 * Binding for SmartEmptyView: the constructor assigns its two view fields from the given source
 * view, and unbind clears them once.
 */
package com.sollenex.android.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SmartEmptyView_ViewBinding implements Unbinder {

  private SmartEmptyView target;

  @UiThread
  public SmartEmptyView_ViewBinding(SmartEmptyView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is of another type, naming
    // the quoted field in the message.
    target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.cmy_smart_empty_layout_image_id, "field 'emptyImageView'", ImageView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.cmy_smart_empty_layout_text_id, "field 'emptyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmartEmptyView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.emptyImageView = null;
    target.emptyTextView = null;
  }
}
