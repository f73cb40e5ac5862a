/*
 * Connects a TodayTopicHolderV2 to its views. The constructor looks up the measuring TextView and
 * the four case layouts by id and assigns each to the holder's field, throwing if any is missing
 * or of another type. unbind sets all five fields back to null and clears target, so each binder
 * can be unbound only once.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase1;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase2;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase3;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase4;

public class TodayTopicHolderV2_ViewBinding implements Unbinder {
  private TodayTopicHolderV2 target;

  @UiThread
  public TodayTopicHolderV2_ViewBinding(TodayTopicHolderV2 target, View source) {
    this.target = target;

    // Each id must exist in the inflated layout; when a lookup fails, the quoted string names the
    // field in the error message.
    target.textLineCountTest = Utils.findRequiredViewAsType(source, R.id.topic_text_line_count_test, "field 'textLineCountTest'", TextView.class);
    target.timeLineTopicItemCase1 = Utils.findRequiredViewAsType(source, R.id.time_line_topic_item_case1, "field 'timeLineTopicItemCase1'", TimeLineItemLayoutCase1.class);
    target.timeLineTopicItemCase2 = Utils.findRequiredViewAsType(source, R.id.time_line_topic_item_case2, "field 'timeLineTopicItemCase2'", TimeLineItemLayoutCase2.class);
    target.timeLineTopicItemCase3 = Utils.findRequiredViewAsType(source, R.id.time_line_topic_item_case3, "field 'timeLineTopicItemCase3'", TimeLineItemLayoutCase3.class);
    target.timeLineTopicItemCase4 = Utils.findRequiredViewAsType(source, R.id.time_line_topic_item_case4, "field 'timeLineTopicItemCase4'", TimeLineItemLayoutCase4.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TodayTopicHolderV2 target = this.target;
    // A second call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLineCountTest = null;
    target.timeLineTopicItemCase1 = null;
    target.timeLineTopicItemCase2 = null;
    target.timeLineTopicItemCase3 = null;
    target.timeLineTopicItemCase4 = null;
  }
}
