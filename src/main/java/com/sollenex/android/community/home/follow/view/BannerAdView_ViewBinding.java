/*
 * Generated ButterKnife binder that finds the banner image, close button and placeholder in a
 * source view, assigns them to the BannerAdView's fields, and sets those fields back to null on
 * unbind.
 */
package com.sollenex.android.community.home.follow.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class BannerAdView_ViewBinding implements Unbinder {
  private BannerAdView target;

  @UiThread
  public BannerAdView_ViewBinding(BannerAdView target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not of the given class.
    target.bannerImageView = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'bannerImageView'", ImageView.class);
    target.bannerCloseBtn = Utils.findRequiredViewAsType(source, R.id.ib_close_ad, "field 'bannerCloseBtn'", ImageButton.class);
    target.placeHolder = Utils.findRequiredView(source, R.id.place_holder, "field 'placeHolder'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerAdView target = this.target;
    // Calling unbind twice throws instead of clearing a view it no longer holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerImageView = null;
    target.bannerCloseBtn = null;
    target.placeHolder = null;
  }
}
