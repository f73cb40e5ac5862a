/*
 * Fills AddCustomView's annotated view fields by looking up each id in a source view, and clears
 * them again on unbind. Utils.findRequiredViewAsType throws if an id is missing or its view has
 * another type, so the layout must provide all five.
 */
package com.sollenex.android.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;

public class AddCustomView_ViewBinding implements Unbinder {
  private AddCustomView target;

  @UiThread
  public AddCustomView_ViewBinding(AddCustomView target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'headerView'", NetImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameView'", TextView.class);
    target.infoView = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'infoView'", TextView.class);
    target.closeView = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'closeView'", ImageView.class);
    target.followView = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'followView'", com.sollenex.android.commonui.widget.XmlCustomTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCustomView target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the view references held by the target.
    target.headerView = null;
    target.nameView = null;
    target.infoView = null;
    target.closeView = null;
    target.followView = null;
  }
}
