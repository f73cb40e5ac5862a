/*
 * Generated ButterKnife binder that looks up six views of a user-profile screen in a source view
 * and stores them in fields of the activity, then clears those fields again. The constructor does
 * all the lookups at once, and unbind undoes them; the binder holds the activity only between the
 * two calls.
 */
package com.sollenex.android.community;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.AddCustomView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class UserProfileNewActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null here means the bindings were already
   * released.
   */
  private UserProfileNewActivity target;

  @UiThread
  public UserProfileNewActivity_ViewBinding(UserProfileNewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class; the quoted field name is used only in that error message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.addCustomView = Utils.findRequiredViewAsType(source, R.id.add_custom, "field 'addCustomView'", AddCustomView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'magicIndicator'", MagicIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // Bound as a plain View with no type check, so any view with this id is accepted.
    target.mUserNameUnderLine = Utils.findRequiredView(source, R.id.user_name_underline, "field 'mUserNameUnderLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileNewActivity target = this.target;
    // A second unbind fails fast instead of silently nulling fields on an activity it no longer
    // owns.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.addCustomView = null;
    target.appBarLayout = null;
    target.magicIndicator = null;
    target.viewPager = null;
    target.mUserNameUnderLine = null;
  }
}
