/*
 * Assigns and clears the image, title and description views of a StatusCardAd. The constructor
 * looks each one up under source and throws if it is missing or of the wrong class; unbind nulls
 * all three.
 */
package com.sollenex.android.status.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;

public class StatusCardAd_ViewBinding implements Unbinder {
  private StatusCardAd target;

  @UiThread
  public StatusCardAd_ViewBinding(StatusCardAd target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.ad_card_image, "field 'imageView'", NetImageView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.ad_card_title, "field 'titleTV'", TextView.class);
    target.descTV = Utils.findRequiredViewAsType(source, R.id.ad_card_desc, "field 'descTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardAd target = this.target;
    // Unbinding twice throws, since target is already null on the second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.titleTV = null;
    target.descTV = null;
  }
}
