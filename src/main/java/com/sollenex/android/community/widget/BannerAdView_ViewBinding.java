/*
 * Fills and clears the two view fields of BannerAdView. The constructor looks each one up by id
 * under the source view, and unbind nulls them and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.sollenex.android.community.widget;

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

        // findRequiredViewAsType fails if the id is missing or the view has another type; the
        // quoted field name goes into that error.
        target.bannerImageView = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'bannerImageView'", ImageView.class);
        target.bannerCloseBtn = Utils.findRequiredViewAsType(source, R.id.ib_close_ad, "field 'bannerCloseBtn'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BannerAdView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.bannerImageView = null;
        target.bannerCloseBtn = null;
    }
}
