/*
 * Binds the six toolbar, tip and bottom-menu views of the web page activity to its fields from a
 * root view, and clears them again on unbind. Each lookup throws if its id is missing or, for
 * typed fields, if the view has the wrong class.
 */
package com.sollenex.android.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.community.widget.StatusDetailBottomMenu;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    // The quoted field names appear in the error raised when a view cannot be found.
    target.backView = Utils.findRequiredView(source, R.id.action_back, "field 'backView'");
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'titleTextView'", TextView.class);
    target.modeImageView = Utils.findRequiredViewAsType(source, R.id.action_mode, "field 'modeImageView'", ImageView.class);
    target.moreImageView = Utils.findRequiredViewAsType(source, R.id.action_more, "field 'moreImageView'", ImageView.class);
    target.tipView = Utils.findRequiredView(source, R.id.tips_wrapper, "field 'tipView'");
    target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'bottomMenu'", StatusDetailBottomMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backView = null;
    target.titleTextView = null;
    target.modeImageView = null;
    target.moreImageView = null;
    target.tipView = null;
    target.bottomMenu = null;
  }
}
