/*
 * Assigns the activity's rootView field to the LinearLayout with id rootView, found under the
 * source view. unbind clears that field and works only once.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class UserFundCardActivity_ViewBinding implements Unbinder {
  private UserFundCardActivity target;

  @UiThread
  public UserFundCardActivity_ViewBinding(UserFundCardActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFundCardActivity target = this.target;
    // The target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
  }
}
