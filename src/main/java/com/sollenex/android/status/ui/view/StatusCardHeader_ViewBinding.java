/*
 * Wires the views of a StatusCardHeader to its view fields and later clears them. The constructor
 * looks up each view by id inside the given source view and assigns it straight to the header's
 * field; unbind() reverses this by nulling the same fields. The two are meant to be used as a
 * pair: construct once after the header's layout exists, and call unbind() at most once.
 */
package com.sollenex.android.status.ui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class StatusCardHeader_ViewBinding implements Unbinder {
  /**
   * Header whose fields are filled in; set to null by unbind() so a second unbind() can be
   * detected.
   */
  private StatusCardHeader target;

  @UiThread
  public StatusCardHeader_ViewBinding(StatusCardHeader target, View source) {
    this.target = target;

    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", NetImageView.class);
    target.nameContainer = Utils.findRequiredViewAsType(source, R.id.user_name_container, "field 'nameContainer'", LinearLayout.class);
    target.vImage = Utils.findRequiredViewAsType(source, R.id.vImage, "field 'vImage'", UserVerifiedIconsView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userRemark = Utils.findRequiredViewAsType(source, R.id.userRemark, "field 'userRemark'", TextView.class);
    target.createdAt = Utils.findRequiredViewAsType(source, R.id.created_at, "field 'createdAt'", TextView.class);
    target.source = Utils.findRequiredViewAsType(source, R.id.source, "field 'source'", TextView.class);
    target.moreActionButton = Utils.findRequiredViewAsType(source, R.id.more_action_button, "field 'moreActionButton'", ImageView.class);
    target.closeAd = Utils.findRequiredViewAsType(source, R.id.ad_card_close, "field 'closeAd'", ImageView.class);
    target.headerMarkHot = Utils.findRequiredViewAsType(source, R.id.mark_hot, "field 'headerMarkHot'", TextView.class);
    target.headerMarkAD = Utils.findRequiredViewAsType(source, R.id.mark_ad, "field 'headerMarkAD'", TextView.class);
    target.headerMarkPromotion = Utils.findRequiredViewAsType(source, R.id.mark_user_promotion, "field 'headerMarkPromotion'", TextView.class);
    target.viewCountLayout = Utils.findRequiredViewAsType(source, R.id.status_view_count, "field 'viewCountLayout'", LinearLayout.class);
    target.viewCountText = Utils.findRequiredViewAsType(source, R.id.view_count, "field 'viewCountText'", TextView.class);
    target.followContainer = Utils.findRequiredViewAsType(source, R.id.follow_container, "field 'followContainer'", FrameLayout.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
    target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
    // These fields take a plain View, so no cast is checked; any view type with this id is
    // accepted.
    target.privacyTitleView = Utils.findRequiredView(source, R.id.privacy_title, "field 'privacyTitleView'");
    target.feedback = Utils.findRequiredView(source, R.id.feedback, "field 'feedback'");
    target.topicLayout = Utils.findRequiredView(source, R.id.topic_layout, "field 'topicLayout'");
    target.topicTag = Utils.findRequiredViewAsType(source, R.id.topic_tag, "field 'topicTag'", TextView.class);
    target.tagFeedback = Utils.findRequiredView(source, R.id.tag_feedback, "field 'tagFeedback'");
  }

  /**
   * Subclasses that override this must call super so every field here is still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    StatusCardHeader target = this.target;
    // Guards against a double unbind: once target has been nulled, a second call fails fast
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this binding no longer holds the header even
    // while the nulling runs.
    this.target = null;

    target.profileImage = null;
    target.nameContainer = null;
    target.vImage = null;
    target.userName = null;
    target.userRemark = null;
    target.createdAt = null;
    target.source = null;
    target.moreActionButton = null;
    target.closeAd = null;
    target.headerMarkHot = null;
    target.headerMarkAD = null;
    target.headerMarkPromotion = null;
    target.viewCountLayout = null;
    target.viewCountText = null;
    target.followContainer = null;
    target.followBtn = null;
    target.followedBtn = null;
    target.privacyTitleView = null;
    target.feedback = null;
    target.topicLayout = null;
    target.topicTag = null;
    target.tagFeedback = null;
  }
}
