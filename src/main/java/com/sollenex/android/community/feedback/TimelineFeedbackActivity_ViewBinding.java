/*
 * Connects the activity's annotated fields to the views in its layout, and sends clicks on the
 * back arrow to clickBackView. unbind undoes both and clears the reference to the activity.
 */
package com.sollenex.android.community.feedback;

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

  private View feedbackView;

  @UiThread
  public TimelineFeedbackActivity_ViewBinding(final TimelineFeedbackActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field if the id is missing or the view
    // has the wrong type.
    target.mFeedbackRecycleView = Utils.findRequiredViewAsType(source, R.id.feedback_container, "field 'mFeedbackRecycleView'", RecyclerView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.feed_title, "field 'titleLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.feedback, "field 'feedback' and method 'clickBackView'");
    target.feedback = Utils.castView(view, R.id.feedback, "field 'feedback'", ImageView.class);
    feedbackView = view;
    // The debouncing listener filters rapid repeat taps before calling clickBackView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickBackView(clickedView);
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.feedback_dialog, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineFeedbackActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedbackRecycleView = null;
    target.titleLayout = null;
    target.feedback = null;
    target.container = null;

    // Removing the listener drops the last reference this object holds to the activity.
    feedbackView.setOnClickListener(null);
    feedbackView = null;
  }
}
