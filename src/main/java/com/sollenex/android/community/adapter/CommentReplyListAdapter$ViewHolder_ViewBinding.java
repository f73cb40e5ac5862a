/*
 * Looks up each view of a comment-reply row by id on the source view and assigns it to the
 * matching field of CommentReplyListAdapter.ViewHolder, then later clears those fields. The
 * constructor does all thirteen lookups in one pass and keeps the holder. unbind releases the
 * holder and nulls the same thirteen fields, so it may run only once per binding.
 */
package com.sollenex.android.community.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class CommentReplyListAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * This is the holder whose fields are filled here. unbind sets it to null, which is how a
     * second unbind call is detected.
     */
    private CommentReplyListAdapter.ViewHolder target;

    @UiThread
    public CommentReplyListAdapter$ViewHolder_ViewBinding(CommentReplyListAdapter.ViewHolder target, View source) {
        this.target = target;

        // If the id is missing from source, or the view found there is not of the requested class,
        // the lookup throws an exception naming the field. The quoted string is used only in that
        // message.
        target.commentUserProfile = Utils.findRequiredViewAsType(source, R.id.comment_user_profile, "field 'commentUserProfile'", NetImageView.class);
        target.verifiedType = Utils.findRequiredViewAsType(source, R.id.verified_type, "field 'verifiedType'", NetImageView.class);
        target.commentUserName = Utils.findRequiredViewAsType(source, R.id.comment_user_name, "field 'commentUserName'", TextView.class);
        target.commentUserRemark = Utils.findRequiredViewAsType(source, R.id.comment_user_remark, "field 'commentUserRemark'", TextView.class);
        target.commentCreatedAt = Utils.findRequiredViewAsType(source, R.id.comment_created_at, "field 'commentCreatedAt'", TextView.class);
        target.replyComment = Utils.findRequiredViewAsType(source, R.id.reply_comment, "field 'replyComment'", ImageView.class);
        target.commentText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'commentText'", SnowBallTextView.class);
        target.commentImage = Utils.findRequiredViewAsType(source, R.id.comment_image, "field 'commentImage'", ImageView.class);
        target.commentImageGif = Utils.findRequiredViewAsType(source, R.id.comment_image_gif, "field 'commentImageGif'", ImageView.class);
        // replyContainer and likeView are kept as plain View, so only their presence is checked,
        // not their type.
        target.replyContainer = Utils.findRequiredView(source, R.id.reply_container, "field 'replyContainer'");
        target.replyContent = Utils.findRequiredViewAsType(source, R.id.reply_content, "field 'replyContent'", SnowBallTextView.class);
        target.replyImage = Utils.findRequiredViewAsType(source, R.id.reply_image, "field 'replyImage'", NetImageView.class);
        target.likeView = Utils.findRequiredView(source, R.id.like_view, "field 'likeView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentReplyListAdapter.ViewHolder target = this.target;
        // A second unbind call fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first marks the binding as spent, even though the holder object
        // itself stays alive.
        this.target = null;

        // Nulling the fields drops the holder's references to the row's views, so nothing may read
        // them after unbind.
        target.commentUserProfile = null;
        target.verifiedType = null;
        target.commentUserName = null;
        target.commentUserRemark = null;
        target.commentCreatedAt = null;
        target.replyComment = null;
        target.commentText = null;
        target.commentImage = null;
        target.commentImageGif = null;
        target.replyContainer = null;
        target.replyContent = null;
        target.replyImage = null;
        target.likeView = null;
    }
}
