/*
 * Generated ButterKnife binding for StatusDetailBottomMenu. The constructor looks up each bound
 * view by id in the source view and assigns it, cast to its field type; unbind clears those
 * fields. ButterKnife.bind(this) in the menu's constructor creates it, with the menu acting as
 * both target and source.
 */
package com.sollenex.android.community.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.sollenex.android.R;

public class StatusDetailBottomMenu_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which sets it to null so that a second unbind can
     * be detected.
     */
    private StatusDetailBottomMenu target;

    @UiThread
    public StatusDetailBottomMenu_ViewBinding(StatusDetailBottomMenu target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException, naming the quoted field, when the
        // id is missing from source or the view has the wrong type. Every id in the layout must
        // therefore exist.
        target.writeCommentView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_write_comment, "field 'writeCommentView'", RelativeLayout.class);
        target.commentHintView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_hint, "field 'commentHintView'", TextView.class);
        target.commentContainer = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_container, "field 'commentContainer'", FrameLayout.class);
        target.commentGroup = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_group, "field 'commentGroup'", FrameLayout.class);
        target.commentCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_count, "field 'commentCountView'", ImageView.class);
        target.contentGroup = Utils.findRequiredViewAsType(source, R.id.bottom_menu_content_group, "field 'contentGroup'", FrameLayout.class);
        target.reTweetView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_retweet_status, "field 'reTweetView'", FrameLayout.class);
        target.icTweetView = Utils.findRequiredViewAsType(source, R.id.ic_menu_retweet_status, "field 'icTweetView'", ImageView.class);
        target.reTweetCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_retweet_count, "field 'reTweetCountView'", TextView.class);
        target.likeView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_status, "field 'likeView'", FrameLayout.class);
        target.likeCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_count, "field 'likeCountView'", TextView.class);
        target.likeAnimationView = Utils.findRequiredViewAsType(source, R.id.like_animation_view, "field 'likeAnimationView'", LottieAnimationView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        StatusDetailBottomMenu target = this.target;
        // A second unbind fails here instead of silently clearing already-null fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears all twelve fields assigned in the constructor, so the menu no longer holds its
        // views. Any menu method that touches them after this throws NullPointerException.
        target.writeCommentView = null;
        target.commentHintView = null;
        target.commentContainer = null;
        target.commentGroup = null;
        target.commentCountView = null;
        target.contentGroup = null;
        target.reTweetView = null;
        target.icTweetView = null;
        target.reTweetCountView = null;
        target.likeView = null;
        target.likeCountView = null;
        target.likeAnimationView = null;
    }
}
