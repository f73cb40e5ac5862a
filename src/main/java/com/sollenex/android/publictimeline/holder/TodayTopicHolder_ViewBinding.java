/*
 * Connects the holder's annotated fields to views in its inflated layout. The constructor looks up
 * each id in the source view, checks the view's type and assigns it to the matching field. unbind
 * nulls every field and drops the target, so a second call throws.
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

public class TodayTopicHolder_ViewBinding implements Unbinder {
    private TodayTopicHolder target;

    @UiThread
    public TodayTopicHolder_ViewBinding(TodayTopicHolder target, View source) {
        this.target = target;

        // Each lookup fails with a message naming the field when the id is missing from the source
        // or has the wrong view type.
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
    }

    @Override
    @CallSuper
    public void unbind() {
        TodayTopicHolder target = this.target;
        // The target is cleared before the fields, so any later unbind call fails here.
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
    }
}
