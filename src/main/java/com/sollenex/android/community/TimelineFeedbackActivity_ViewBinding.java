/*
 * Connects TimelineFeedbackActivity's annotated fields to views found under a given root and
 * routes taps on the feedback icon to clickBackView; unbind reverses all of it. Every lookup is
 * required, so a missing id or a wrong view type fails at bind time with a message that names the
 * field.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TimelineFeedbackActivity_ViewBinding implements Unbinder {
  private TimelineFeedbackActivity target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View viewFeedback;

  @UiThread
  public TimelineFeedbackActivity_ViewBinding(final TimelineFeedbackActivity target,
      View source) {
    this.target = target;

    View view;
    target.mFeedbackRecycleView = Utils.findRequiredViewAsType(source, R.id.feedback_container, "field 'mFeedbackRecycleView'", RecyclerView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.feed_title, "field 'titleLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.feedback, "field 'feedback' and method 'clickBackView'");
    target.feedback = Utils.castView(view, R.id.feedback, "field 'feedback'", ImageView.class);
    viewFeedback = view;
    // DebouncingOnClickListener drops rapid repeat taps before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBackView(clicked);
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.feedback_dialog, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineFeedbackActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedbackRecycleView = null;
    target.titleLayout = null;
    target.feedback = null;
    target.container = null;

    // Clearing the listener removes the view's reference to the target.
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
  }
}
