/*
 * Binds and releases the banner view of a BannerHolderNew: the constructor finds R.id.banner under
 * the given root as a ConvenientBanner and stores it in pager, and unbind drops the target and
 * clears that field.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.ConvenientBanner;

public class BannerHolderNew_ViewBinding implements Unbinder {
  private BannerHolderNew target;

  @UiThread
  public BannerHolderNew_ViewBinding(BannerHolderNew target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.banner, "field 'pager'", ConvenientBanner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerHolderNew target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
  }
}
