/*
 * Generated ButterKnife binder that assigns the five annotated fields of TimeLineItemLayoutCase5
 * from the source view by id and clears them on unbind; currentCoverTarget and the other plain
 * fields are not touched.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class TimeLineItemLayoutCase5_ViewBinding implements Unbinder {
  private TimeLineItemLayoutCase5 target;

  @UiThread
  public TimeLineItemLayoutCase5_ViewBinding(TimeLineItemLayoutCase5 target, View source) {
    this.target = target;

    target.topicTagLayout = Utils.findRequiredViewAsType(source, R.id.topic_tag_layout, "field 'topicTagLayout'", LinearLayout.class);
    target.topicTagText = Utils.findRequiredViewAsType(source, R.id.topic_tag, "field 'topicTagText'", TextView.class);
    target.topicText = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'topicText'", SnowBallTextView.class);
    // A missing id or a view of the wrong type makes the lookup throw, and the field is named in
    // the message.
    target.coverPic = Utils.findRequiredViewAsType(source, R.id.iv_cover_pic, "field 'coverPic'", ImageView.class);
    target.topicFooter = Utils.findRequiredViewAsType(source, R.id.time_line_topic_footer, "field 'topicFooter'", TimeLineItemFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineItemLayoutCase5 target = this.target;
    // Nulling target before the fields means a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicTagLayout = null;
    target.topicTagText = null;
    target.topicText = null;
    target.coverPic = null;
    target.topicFooter = null;
  }
}
