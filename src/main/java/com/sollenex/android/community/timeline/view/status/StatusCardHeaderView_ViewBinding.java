/*
 * Connects each annotated field of `StatusCardHeaderView` to the child view with the matching id
 * under a source view, and disconnects them again. The constructor looks up and casts every view.
 * `unbind` sets every field back to null and can succeed only once per binding.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.XmlCustomTextView;

public class StatusCardHeaderView_ViewBinding implements Unbinder {
  private StatusCardHeaderView target;

  @UiThread
  public StatusCardHeaderView_ViewBinding(StatusCardHeaderView target, View source) {
    this.target = target;

    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.createdAt = Utils.findRequiredViewAsType(source, R.id.created_at, "field 'createdAt'", TextView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", NetImageView.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.name_layout, "field 'nameLayout'", ViewGroup.class);
    target.verifiedType = Utils.findRequiredViewAsType(source, R.id.verified_type, "field 'verifiedType'", NetImageView.class);
    // These three fields are declared as plain View, so they are looked up without a cast.
    target.toolsView = Utils.findRequiredView(source, R.id.tools_view, "field 'toolsView'");
    target.viewCountLayout = Utils.findRequiredView(source, R.id.status_view_count, "field 'viewCountLayout'");
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.view_count, "field 'tvCount'", TextView.class);
    target.statusMark = Utils.findRequiredViewAsType(source, R.id.status_mark, "field 'statusMark'", TextView.class);
    target.hotStockTag = Utils.findRequiredViewAsType(source, R.id.hot_stock_tag, "field 'hotStockTag'", TextView.class);
    target.privacyTitle = Utils.findRequiredView(source, R.id.privacy_title, "field 'privacyTitle'");
    target.controversialTag = Utils.findRequiredViewAsType(source, R.id.controversial_tag, "field 'controversialTag'", XmlCustomTextView.class);
    target.stockPercentTv = Utils.findRequiredViewAsType(source, R.id.stock_percent, "field 'stockPercentTv'", TextView.class);
    target.deviceSourceName = Utils.findRequiredViewAsType(source, R.id.device_source_name, "field 'deviceSourceName'", TextView.class);
    target.deviceSource = Utils.findRequiredViewAsType(source, R.id.device_source, "field 'deviceSource'", LinearLayout.class);
  }

  /**
   * Subclasses that override this must call it, or the fields stay bound.
   */
  @Override
  @CallSuper
  public void unbind() {
    StatusCardHeaderView target = this.target;
    // A second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are, so the binding keeps no reference to the view
    // after this call.
    this.target = null;

    target.userName = null;
    target.createdAt = null;
    target.profileImage = null;
    target.nameLayout = null;
    target.verifiedType = null;
    target.toolsView = null;
    target.viewCountLayout = null;
    target.tvCount = null;
    target.statusMark = null;
    target.hotStockTag = null;
    target.privacyTitle = null;
    target.controversialTag = null;
    target.stockPercentTv = null;
    target.deviceSourceName = null;
    target.deviceSource = null;
  }
}
