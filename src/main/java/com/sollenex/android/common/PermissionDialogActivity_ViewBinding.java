/*
 * Looks up each of the seven views that PermissionDialogActivity declares with @BindView and
 * stores them in its fields. Binding fails at once if an id is missing or a view has the wrong
 * type. No listeners are attached here, because the activity wires its own clicks in initView.
 * unbind only nulls the fields, works once, and throws on a repeated call.
 */
package com.sollenex.android.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PermissionDialogActivity_ViewBinding implements Unbinder {

  /**
   * Null after unbind; that state is what makes a second unbind throw.
   */
  private PermissionDialogActivity target;

  @UiThread
  public PermissionDialogActivity_ViewBinding(PermissionDialogActivity target, View source) {
    this.target = target;

    target.openPermissionTip = Utils
        .findRequiredViewAsType(source, R.id.open_permission_tip, "field 'openPermissionTip'",
            TextView.class);
    target.permissionList = Utils
        .findRequiredViewAsType(source, R.id.permission_list, "field 'permissionList'",
            LinearLayout.class);
    target.phonePermission = Utils
        .findRequiredViewAsType(source, R.id.phone_permission, "field 'phonePermission'",
            RelativeLayout.class);
    target.storagePermission = Utils
        .findRequiredViewAsType(source, R.id.storage_permission, "field 'storagePermission'",
            RelativeLayout.class);
    target.openPermissionImage = Utils
        .findRequiredViewAsType(source, R.id.open_permission_image, "field 'openPermissionImage'",
            ImageView.class);
    target.openView = Utils
        .findRequiredViewAsType(source, R.id.open, "field 'openView'", TextView.class);
    target.cancelView = Utils
        .findRequiredViewAsType(source, R.id.image_cancel, "field 'cancelView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionDialogActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so the object counts as unbound while the activity's view
    // references are being released.
    this.target = null;

    target.openPermissionTip = null;
    target.permissionList = null;
    target.phonePermission = null;
    target.storagePermission = null;
    target.openPermissionImage = null;
    target.openView = null;
    target.cancelView = null;
  }
}
