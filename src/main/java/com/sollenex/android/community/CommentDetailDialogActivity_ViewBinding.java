/*
 * Copies views out of an inflated layout into fields of a comment detail dialog activity, and
 * clears them again on unbind. The constructor looks up each view by resource ID under the given
 * source view and stores it on the target. Unbind nulls the same twenty-one fields and drops the
 * target reference, so it must run only after construction, and only once.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBTextViewWithExpand;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class CommentDetailDialogActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and held only until unbind, where it is nulled; a null value marks the
   * bindings as already cleared.
   */
  private CommentDetailDialogActivity target;

  /**
   * Each lookup searches the source view tree by ID. If an ID is absent, ButterKnife throws an
   * IllegalStateException whose message names the field from the quoted description, so the layout
   * and these fields must stay in step.
   */
  @UiThread
  public CommentDetailDialogActivity_ViewBinding(CommentDetailDialogActivity target, View source) {
    this.target = target;

    // stickyHeader, toolBar and shareComment use findRequiredView and stay typed as plain View.
    // The other lookups also cast to the given class and throw if the view found has another type.
    target.stickyHeader = Utils.findRequiredView(source, R.id.sticky_header, "field 'stickyHeader'");
    target.toolBar = Utils.findRequiredView(source, R.id.middle_tool_bar, "field 'toolBar'");
    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleLayout'", RelativeLayout.class);
    target.userProfile = Utils.findRequiredViewAsType(source, R.id.user_profile, "field 'userProfile'", NetImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userRemark = Utils.findRequiredViewAsType(source, R.id.user_remark, "field 'userRemark'", TextView.class);
    target.userVerify = Utils.findRequiredViewAsType(source, R.id.user_verify, "field 'userVerify'", UserVerifiedIconsView.class);
    target.createAt = Utils.findRequiredViewAsType(source, R.id.create_at, "field 'createAt'", TextView.class);
    // replyTextView and commentTextView share the same widget class but come from different IDs.
    // Since the types match, swapping the two IDs would raise no error at bind time.
    target.replyTextView = Utils.findRequiredViewAsType(source, R.id.comment_reply_text, "field 'replyTextView'", SNBTextViewWithExpand.class);
    target.commentTextView = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'commentTextView'", SNBTextViewWithExpand.class);
    target.commentDisclaimer = Utils.findRequiredViewAsType(source, R.id.comment_disclaimer_text, "field 'commentDisclaimer'", SnowBallTextView.class);
    target.commentImage = Utils.findRequiredViewAsType(source, R.id.comment_image, "field 'commentImage'", ImageView.class);
    target.commentImageGif = Utils.findRequiredViewAsType(source, R.id.comment_image_gif, "field 'commentImageGif'", ImageView.class);
    target.writeCommentView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_write_comment, "field 'writeCommentView'", RelativeLayout.class);
    target.commentHintView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_hint, "field 'commentHintView'", TextView.class);
    target.likeView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_status, "field 'likeView'", FrameLayout.class);
    target.likeCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_count, "field 'likeCountView'", TextView.class);
    target.likeAnimationView = Utils.findRequiredViewAsType(source, R.id.like_animation_view, "field 'likeAnimationView'", LottieAnimationView.class);
    target.shareComment = Utils.findRequiredView(source, R.id.bottom_menu_share_comment, "field 'shareComment'");
    target.mCloseIv = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mCloseIv'", ImageView.class);
    target.mCommentDetailRootView = Utils.findRequiredViewAsType(source, R.id.comment_detail_root_view, "field 'mCommentDetailRootView'", LinearLayout.class);
  }

  /**
   * Copying target into a local and nulling the field before clearing means a second call fails
   * the null check and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    CommentDetailDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field leaves the activity holding no references to views from this layout. The
    // list mirrors the constructor's assignments one for one, so a field added there must also be
    // cleared here.
    target.stickyHeader = null;
    target.toolBar = null;
    target.mTitleLayout = null;
    target.userProfile = null;
    target.userName = null;
    target.userRemark = null;
    target.userVerify = null;
    target.createAt = null;
    target.replyTextView = null;
    target.commentTextView = null;
    target.commentDisclaimer = null;
    target.commentImage = null;
    target.commentImageGif = null;
    target.writeCommentView = null;
    target.commentHintView = null;
    target.likeView = null;
    target.likeCountView = null;
    target.likeAnimationView = null;
    target.shareComment = null;
    target.mCloseIv = null;
    target.mCommentDetailRootView = null;
  }
}
