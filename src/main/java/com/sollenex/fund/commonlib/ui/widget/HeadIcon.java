/*
 * Round avatar image whose picture depends on whether the user is logged in. Both constructors
 * build or adjust the drawee hierarchy. A placeholder chosen by login state is set only when no
 * hierarchy exists yet. Circle rounding is then forced, and updateAvatarUri loads the actual
 * image.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.manager.LoginManager;

public class HeadIcon extends SimpleDraweeView {

  public HeadIcon(Context context) {
    super(context);
    initHierarchy();
  }

  public HeadIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    initHierarchy();
  }

  private void initHierarchy() {
    // In the layout preview setup is skipped, so the view gets no hierarchy changes and no image.
    if (isInEditMode()) {
      return;
    }
    if (getHierarchy() == null) {
      GenericDraweeHierarchy hierarchy =
              new GenericDraweeHierarchyBuilder(getResources()).
                      setPlaceholderImage(ResourceUtil.getDrawable(LoginManager.getInstance().isLoggedIn() ?
                              R.drawable.common_image_chick : R.drawable.account_avatar_notlogin), ScalingUtils.ScaleType.CENTER_CROP)
                      .build();
      setHierarchy(hierarchy);
    }

    // Any rounding settings already present, for example from XML, are kept and only switched to
    // circle.
    RoundingParams roundingParams = getHierarchy().getRoundingParams();
    if (roundingParams == null) {
      roundingParams = new RoundingParams();
    }
    roundingParams.setRoundAsCircle(true);
    getHierarchy().setRoundingParams(roundingParams);
    updateAvatarUri();
  }

  public void updateAvatarUri() {
    getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
    setImageURI(Uri.parse(LoginManager.getInstance().isLoggedIn() ?
            "res://com.sollenex.fund/" + R.drawable.image_lock_screen_profile
            : "res://com.sollenex.fund/" + R.drawable.account_avatar_notlogin));
  }


}
