/*
 * Generated ButterKnife binder that assigns the eight annotated fields of TimeLineItemLayoutCase4
 * from views found by id in the source view, and nulls them on unbind. The image array is built
 * from three separate required lookups.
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

public class TimeLineItemLayoutCase4_ViewBinding implements Unbinder {
  private TimeLineItemLayoutCase4 target;

  @UiThread
  public TimeLineItemLayoutCase4_ViewBinding(TimeLineItemLayoutCase4 target, View source) {
    this.target = target;

    target.topicTagLayout = Utils.findRequiredViewAsType(source, R.id.topic_tag_layout, "field 'topicTagLayout'", LinearLayout.class);
    target.topicTagText = Utils.findRequiredViewAsType(source, R.id.topic_tag, "field 'topicTagText'", TextView.class);
    target.topicText = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'topicText'", SnowBallTextView.class);
    target.multipleImageLayout = Utils.findRequiredViewAsType(source, R.id.topic_multiple_image_container, "field 'multipleImageLayout'", LinearLayout.class);
    target.topicFooter = Utils.findRequiredViewAsType(source, R.id.time_line_topic_footer, "field 'topicFooter'", TimeLineItemFooter.class);
    // cover is bound as a plain View, so the lookup only requires the id to exist, with no type
    // check.
    target.cover = Utils.findRequiredView(source, R.id.cover, "field 'cover'");
    target.moreCount = Utils.findRequiredViewAsType(source, R.id.more_count, "field 'moreCount'", TextView.class);
    // Every element is a required lookup that throws when missing. The null filtering therefore
    // never drops one, and the array always has three entries, in image1, image2, image3 order.
    target.imageViews = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.image1, "field 'imageViews'", NetImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image2, "field 'imageViews'", NetImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.image3, "field 'imageViews'", NetImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineItemLayoutCase4 target = this.target;
    // Clearing target first makes any second unbind fail here instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicTagLayout = null;
    target.topicTagText = null;
    target.topicText = null;
    target.multipleImageLayout = null;
    target.topicFooter = null;
    target.cover = null;
    target.moreCount = null;
    target.imageViews = null;
  }
}
