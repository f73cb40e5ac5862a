/*
 * Binds the four view fields of StatusSearchFooter to the views with matching ids in a source
 * view, and clears them on unbind. Each required lookup fails when an id is absent or the view has
 * another type. The footer layout must therefore contain all four views, including the custom text
 * view and the hashtag card types.
 */
package com.sollenex.android.common.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.common.search.view.TimeLineCardHashTag;

public class StatusSearchFooter_ViewBinding implements Unbinder {
    private StatusSearchFooter target;

    @UiThread
    public StatusSearchFooter_ViewBinding(StatusSearchFooter target, View source) {
        this.target = target;

        target.controversialTag = Utils.findRequiredViewAsType(source, R.id.controversial_tag, "field 'controversialTag'", XmlCustomTextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.topicCard = Utils.findRequiredViewAsType(source, R.id.topic_card, "field 'topicCard'", TimeLineCardHashTag.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusSearchFooter target = this.target;
        // A second unbind throws; after a successful unbind all four footer view fields are null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.controversialTag = null;
            target.tvAuthor = null;
            target.tvTime = null;
            target.topicCard = null;
        }
    }
}
