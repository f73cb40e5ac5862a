/*
 * Looks up the user profile screen's views and stores them in the activity's fields, then clears
 * those fields again. The constructor finds each view by resource id inside a source view and
 * writes it into the activity, casting it where a specific widget type is needed. unbind nulls the
 * same fields. The only state shared between the two is the held activity reference, so the
 * constructor must run first and unbind can succeed only once.
 */
package com.sollenex.android.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.AddCustomView;
import com.sollenex.android.common.widget.CommonAttentionView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;
import com.sollenex.android.community.home.recommend.view.BannerView;
import com.sollenex.android.community.widget.userrecommend.RecommendUserView;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * The Unbinder contract lets the activity keep this object and release all bound views through one
 * call.
 */
public class UserProfileActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null here to detect a repeated
   * call.
   */
  private UserProfileActivity target;

  /**
   * Annotated for the UI thread because it reads views from the hierarchy and writes them into
   * activity fields.
   */
  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    // Stored before any lookup, so the reference exists even if a later required lookup fails.
    this.target = target;

    // Each required lookup fails with an exception if the id is missing from the source hierarchy
    // or the view has the wrong type. The quoted field text only names the field in that failure
    // message, so a layout change that drops an id stops binding at that line.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'backgroundImage'", ImageView.class);
    target.headAnimationView = Utils.findRequiredViewAsType(source, R.id.head_animation_view, "field 'headAnimationView'", LottieAnimationView.class);
    target.addCustomView = Utils.findRequiredViewAsType(source, R.id.add_custom, "field 'addCustomView'", AddCustomView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'magicIndicator'", MagicIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.recommendUserView = Utils.findRequiredViewAsType(source, R.id.recycler_user_view, "field 'recommendUserView'", RecommendUserView.class);
    target.recommendLayout = Utils.findRequiredViewAsType(source, R.id.recommend_layout, "field 'recommendLayout'", LinearLayout.class);
    target.ivRecommendCloseArrow = Utils.findRequiredViewAsType(source, R.id.icon_recommend_close, "field 'ivRecommendCloseArrow'", ImageView.class);
    target.actionBack = Utils.findRequiredViewAsType(source, R.id.action_back, "field 'actionBack'", ImageButton.class);
    target.actionMore = Utils.findRequiredViewAsType(source, R.id.action_more, "field 'actionMore'", ImageButton.class);
    // This lookup and the ones for actionGradientPart, bannerSpace and liveLayout keep the plain
    // View type, because these fields need no widget-specific API and any view kind in the layout
    // is accepted.
    target.actionFollow = Utils.findRequiredView(source, R.id.action_follow, "field 'actionFollow'");
    target.actionScreenName = Utils.findRequiredViewAsType(source, R.id.action_screen_name, "field 'actionScreenName'", TextView.class);
    target.actionGradientPart = Utils.findRequiredView(source, R.id.action_gradient_part, "field 'actionGradientPart'");
    target.searchUserProfileStatus = Utils.findRequiredViewAsType(source, R.id.search_user_profile_status, "field 'searchUserProfileStatus'", TextView.class);
    target.userVerifiedIconsView = Utils.findRequiredViewAsType(source, R.id.verified_icons, "field 'userVerifiedIconsView'", UserVerifiedIconsView.class);
    target.commonAttentionView = Utils.findRequiredViewAsType(source, R.id.user_profile_common_attention, "field 'commonAttentionView'", CommonAttentionView.class);
    // The certification container is typed only as ViewGroup, so the layout may use any container
    // class for that id.
    target.certificationView = Utils.findRequiredViewAsType(source, R.id.certification, "field 'certificationView'", ViewGroup.class);
    target.realName = Utils.findRequiredViewAsType(source, R.id.real_name, "field 'realName'", TextView.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.banner_view, "field 'bannerView'", BannerView.class);
    target.bannerImg = Utils.findRequiredViewAsType(source, R.id.banner_img, "field 'bannerImg'", NetImageView.class);
    target.abovePart = Utils.findRequiredViewAsType(source, R.id.above_part, "field 'abovePart'", RelativeLayout.class);
    target.bannerSpace = Utils.findRequiredView(source, R.id.banner_space, "field 'bannerSpace'");
    target.bannerRl = Utils.findRequiredViewAsType(source, R.id.banner_rl, "field 'bannerRl'", RelativeLayout.class);
    target.controller = Utils.findRequiredViewAsType(source, R.id.user_profile_controller, "field 'controller'", RelativeLayout.class);
    target.bannerAd = Utils.findRequiredViewAsType(source, R.id.banner_ad, "field 'bannerAd'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.viewpager_loading_view, "field 'loadingView'", SNBShimmerLoadingView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.view_pager_empty_view, "field 'emptyView'", SNBEmptyView.class);
    target.returnToTop = Utils.findRequiredViewAsType(source, R.id.return_to_top, "field 'returnToTop'", LinearLayout.class);
    target.lottieLiveTag = Utils.findRequiredViewAsType(source, R.id.live_tag, "field 'lottieLiveTag'", LottieAnimationView.class);
    // Last binding: a failure in any earlier lookup leaves this and every later field unset.
    target.liveLayout = Utils.findRequiredView(source, R.id.live_layout, "field 'liveLayout'");
  }

  /**
   * Marked CallSuper so a subclass overriding unbind must still call this version to clear the
   * fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local variable so the fields can still be cleared after the member reference
    // is nulled below.
    UserProfileActivity target = this.target;
    // A second unbind finds the reference already null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so any later call to unbind hits the check above.
    this.target = null;

    // Every field set by the constructor is cleared here, so the activity no longer holds views
    // from the released hierarchy.
    target.refreshLayout = null;
    target.backgroundImage = null;
    target.headAnimationView = null;
    target.addCustomView = null;
    target.appBarLayout = null;
    target.magicIndicator = null;
    target.viewPager = null;
    target.recommendUserView = null;
    target.recommendLayout = null;
    target.ivRecommendCloseArrow = null;
    target.actionBack = null;
    target.actionMore = null;
    target.actionFollow = null;
    target.actionScreenName = null;
    target.actionGradientPart = null;
    target.searchUserProfileStatus = null;
    target.userVerifiedIconsView = null;
    target.commonAttentionView = null;
    target.certificationView = null;
    target.realName = null;
    target.bannerView = null;
    target.bannerImg = null;
    target.abovePart = null;
    target.bannerSpace = null;
    target.bannerRl = null;
    target.controller = null;
    target.bannerAd = null;
    target.loadingView = null;
    target.emptyView = null;
    target.returnToTop = null;
    target.lottieLiveTag = null;
    // Ends the same field list as the constructor; a view added there must also be cleared here,
    // or its field keeps the view after unbind.
    target.liveLayout = null;
  }
}
