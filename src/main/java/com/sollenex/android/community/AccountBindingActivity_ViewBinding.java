/*
 * Assigns AccountBindingActivity's six TextView fields: the constructor finds each required view
 * in the source view by id, and unbind clears the fields.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class AccountBindingActivity_ViewBinding implements Unbinder {
  private AccountBindingActivity target;

  @UiThread
  public AccountBindingActivity_ViewBinding(AccountBindingActivity target, View source) {
    this.target = target;

    target.phoneNumberTv = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumberTv'", TextView.class);
    target.weiboNameTv = Utils.findRequiredViewAsType(source, R.id.weibo_name, "field 'weiboNameTv'", TextView.class);
    target.qqNameTv = Utils.findRequiredViewAsType(source, R.id.qq_name, "field 'qqNameTv'", TextView.class);
    target.emailTv = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailTv'", TextView.class);
    target.weChatTv = Utils.findRequiredViewAsType(source, R.id.weixin, "field 'weChatTv'", TextView.class);
    target.alipayTv = Utils.findRequiredViewAsType(source, R.id.alipay, "field 'alipayTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountBindingActivity target = this.target;
    // The first unbind clears target, so a second call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumberTv = null;
    target.weiboNameTv = null;
    target.qqNameTv = null;
    target.emailTv = null;
    target.weChatTv = null;
    target.alipayTv = null;
  }
}
