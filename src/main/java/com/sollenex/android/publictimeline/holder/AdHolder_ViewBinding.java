/*
 * Assigns AdHolder's twelve annotated view fields from a root view and clears them again in
 * unbind. Each lookup uses findRequiredViewAsType, so a missing id or a view of the wrong class
 * throws with the field's name in the message. Only fields are bound here. The click listeners
 * that AdHolder.bindItem sets on container and the two feedback views are not touched by unbind.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class AdHolder_ViewBinding implements Unbinder {
  private AdHolder target;

  /**
   * Runs on the UI thread. AdHolder's constructor reaches this through ButterKnife.bind right
   * after inflating the row, so the fields are set before any bindItem call.
   */
  @UiThread
  public AdHolder_ViewBinding(AdHolder target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.today_topic_container, "field 'container'", LinearLayout.class);
    target.rightImage = Utils.findRequiredViewAsType(source, R.id.topic_right_image, "field 'rightImage'", ImageView.class);
    target.footContainer = Utils.findRequiredViewAsType(source, R.id.topic_foot_container, "field 'footContainer'", LinearLayout.class);
    target.topicText = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'topicText'", TextView.class);
    target.authorsRightContainer = Utils.findRequiredViewAsType(source, R.id.topic_author_right_container, "field 'authorsRightContainer'", RelativeLayout.class);
    target.authorsFootContainer = Utils.findRequiredViewAsType(source, R.id.topic_author_foot_container, "field 'authorsFootContainer'", RelativeLayout.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.topic_author, "field 'author'", TextView.class);
    target.leftAuthor = Utils.findRequiredViewAsType(source, R.id.topic_short_footer_text, "field 'leftAuthor'", TextView.class);
    target.leftFeedback = Utils.findRequiredViewAsType(source, R.id.topic_short_footer_feedback, "field 'leftFeedback'", FrameLayout.class);
    target.feedback = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedback'", FrameLayout.class);
    target.topicTag = Utils.findRequiredViewAsType(source, R.id.topic_tag, "field 'topicTag'", TextView.class);
    target.shortTopicTag = Utils.findRequiredViewAsType(source, R.id.short_topic_tag, "field 'shortTopicTag'", TextView.class);
  }

  /**
   * Clears target first, so a second call throws IllegalStateException. Then it nulls each bound
   * field.
   */
  @Override
  @CallSuper
  public void unbind() {
    AdHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.rightImage = null;
    target.footContainer = null;
    target.topicText = null;
    target.authorsRightContainer = null;
    target.authorsFootContainer = null;
    target.author = null;
    target.leftAuthor = null;
    target.leftFeedback = null;
    target.feedback = null;
    target.topicTag = null;
    target.shortTopicTag = null;
  }
}
