/*
 * Links FeedCardExcellentComment's comment text, avatar, name and like count views to those under
 * a source view, and nulls them in unbind. The target reference is dropped first, so a second
 * unbind throws IllegalStateException.
 */
package com.sollenex.android.feed.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;

public class FeedCardExcellentComment_ViewBinding implements Unbinder {
    private FeedCardExcellentComment target;

    @UiThread
    public FeedCardExcellentComment_ViewBinding(FeedCardExcellentComment target, View source) {
        this.target = target;

        target.commentText = Utils.findRequiredViewAsType(source, R.id.status_comment_text, "field 'commentText'", TextView.class);
        // The avatar must be a NetImageView. Every lookup here is required and reports the quoted
        // field name when an id is missing or has another class.
        target.userHead = Utils.findRequiredViewAsType(source, R.id.comment_user_profile, "field 'userHead'", NetImageView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.comment_user_name, "field 'userName'", TextView.class);
        target.rewardCount = Utils.findRequiredViewAsType(source, R.id.reward_snowcoin, "field 'rewardCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedCardExcellentComment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.commentText = null;
        target.userHead = null;
        target.userName = null;
        target.rewardCount = null;
    }
}
