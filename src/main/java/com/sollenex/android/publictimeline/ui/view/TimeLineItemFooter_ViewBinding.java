/*
 * Binds and releases the four child views of a TimeLineItemFooter: the constructor looks up each
 * id under source as a required view of the field's type and assigns it, and unbind drops the
 * target and clears the same four fields.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TimeLineItemFooter_ViewBinding implements Unbinder {
  private TimeLineItemFooter target;

  @UiThread
  public TimeLineItemFooter_ViewBinding(TimeLineItemFooter target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from the inflated
    // layout or the view found has another type.
    target.statusCardStockTag = Utils.findRequiredViewAsType(source, R.id.topic_short_stock_tag, "field 'statusCardStockTag'", TimeLineStockTag.class);
    target.statusCardHashTag = Utils.findRequiredViewAsType(source, R.id.topic_card_hash_id, "field 'statusCardHashTag'", TimeLineCardHashTag.class);
    target.topicAuthorInfoTextView = Utils.findRequiredViewAsType(source, R.id.topic_author, "field 'topicAuthorInfoTextView'", TextView.class);
    target.feedbackCloseButton = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedbackCloseButton'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineItemFooter target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusCardStockTag = null;
    target.statusCardHashTag = null;
    target.topicAuthorInfoTextView = null;
    target.feedbackCloseButton = null;
  }
}
