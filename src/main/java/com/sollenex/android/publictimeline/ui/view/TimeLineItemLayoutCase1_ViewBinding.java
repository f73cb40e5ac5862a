/*
 * Generated ButterKnife binder that assigns the five annotated fields of TimeLineItemLayoutCase1
 * from child views found by id in the source view, and nulls them on unbind. ButterKnife.bind on a
 * Case1 view, or on a subclass without its own binder, constructs this class.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class TimeLineItemLayoutCase1_ViewBinding implements Unbinder {
  private TimeLineItemLayoutCase1 target;

  @UiThread
  public TimeLineItemLayoutCase1_ViewBinding(TimeLineItemLayoutCase1 target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws, and the quoted field
    // name appears in the message.
    target.topicTagLayout = Utils.findRequiredViewAsType(source, R.id.topic_tag_layout, "field 'topicTagLayout'", LinearLayout.class);
    target.topicTagText = Utils.findRequiredViewAsType(source, R.id.topic_tag, "field 'topicTagText'", TextView.class);
    target.topicText = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'topicText'", SnowBallTextView.class);
    target.rightImage = Utils.findRequiredViewAsType(source, R.id.topic_right_image, "field 'rightImage'", NetImageView.class);
    target.topicFooter = Utils.findRequiredViewAsType(source, R.id.time_line_topic_footer, "field 'topicFooter'", TimeLineItemFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineItemLayoutCase1 target = this.target;
    // target is nulled before the fields, so a second unbind hits this check and throws instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicTagLayout = null;
    target.topicTagText = null;
    target.topicText = null;
    target.rightImage = null;
    target.topicFooter = null;
  }
}
