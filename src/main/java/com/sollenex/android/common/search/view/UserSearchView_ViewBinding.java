/*
 * Binds the eight view fields of UserSearchView to views found by id in the inflated row, and
 * nulls them on unbind. ButterKnife.bind in UserSearchView.init reaches this constructor with
 * contentView as the source. unbind nulls its own target first, so a second call throws
 * IllegalStateException instead of clearing twice.
 */
package com.sollenex.android.common.search.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class UserSearchView_ViewBinding implements Unbinder {
  private UserSearchView target;

  @UiThread
  public UserSearchView_ViewBinding(UserSearchView target, View source) {
    this.target = target;

    // Each lookup is required and type-checked: a missing id or a view of the wrong class throws,
    // and the message names the field.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", NetImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'name'", TextView.class);
    target.followerCount = Utils.findRequiredViewAsType(source, R.id.tv_followers_count, "field 'followerCount'", TextView.class);
    target.reason = Utils.findRequiredViewAsType(source, R.id.description, "field 'reason'", TextView.class);
    target.followLayout = Utils.findRequiredViewAsType(source, R.id.add_attention, "field 'followLayout'", LinearLayout.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
    target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
    target.verifiedType = Utils.findRequiredViewAsType(source, R.id.iv_verified_icon, "field 'verifiedType'", UserVerifiedIconsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserSearchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind hits the guard above and does not run again.
    this.target = null;

    target.profileImage = null;
    target.name = null;
    target.followerCount = null;
    target.reason = null;
    target.followLayout = null;
    target.followBtn = null;
    target.followedBtn = null;
    target.verifiedType = null;
  }
}
