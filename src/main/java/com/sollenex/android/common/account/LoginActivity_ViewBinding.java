/*
 * Binds the login screen's views into fields of a LoginActivity and later clears them. The
 * constructor looks up each view by id under the given root and stores it in the matching activity
 * field. Each lookup fails at once if the id is missing or the view has the wrong class. unbind()
 * nulls the same fields and the stored target, so the views are released. A second unbind()
 * throws, so each binding object can be cleared only once.
 */
package com.sollenex.android.common.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.AccountAutoTextView;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. It is non-null from construction until the first
     * unbind(). The null value afterwards is what marks the bindings as cleared.
     */
    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity loginActivity, View view) {
        this.target = loginActivity;
        // The quoted text only names the field in the exception message, for a missing view or a
        // view of the wrong class. The class argument sets the cast, here RelativeLayout.
        loginActivity.mSkyContainer = Utils.findRequiredViewAsType(view, R.id.sky_container, "field 'mSkyContainer'", RelativeLayout.class);
        loginActivity.mLogoView = Utils.findRequiredViewAsType(view, R.id.iv_logo, "field 'mLogoView'", ImageView.class);
        loginActivity.mProfileBgView = Utils.findRequiredViewAsType(view, R.id.ll_profile_background, "field 'mProfileBgView'", ImageView.class);
        // The untyped lookup returns a plain View, so this field and the others bound the same way
        // are only used through View methods.
        loginActivity.mLoginAreaCodeContainer = Utils.findRequiredView(view, R.id.login_area_number, "field 'mLoginAreaCodeContainer'");
        loginActivity.mLoginAreaCodeText = Utils.findRequiredViewAsType(view, R.id.login_number_select, "field 'mLoginAreaCodeText'", TextView.class);
        // The class check runs against the custom AccountAutoTextView. The layout must use that
        // widget for login_account, or binding fails.
        loginActivity.mLoginAccount = Utils.findRequiredViewAsType(view, R.id.login_account, "field 'mLoginAccount'", AccountAutoTextView.class);
        loginActivity.mLoginPassword = Utils.findRequiredViewAsType(view, R.id.login_password, "field 'mLoginPassword'", EditText.class);
        loginActivity.mForgetPassword = Utils.findRequiredViewAsType(view, R.id.tv_forget_password, "field 'mForgetPassword'", TextView.class);
        loginActivity.mClearAccount = Utils.findRequiredViewAsType(view, R.id.iv_delete_text, "field 'mClearAccount'", ImageView.class);
        loginActivity.mRegisterNumberStartContainer = Utils.findRequiredView(view, R.id.register_number_start, "field 'mRegisterNumberStartContainer'");
        loginActivity.mRegisterNumberStartText = Utils.findRequiredViewAsType(view, R.id.register_number_start_text, "field 'mRegisterNumberStartText'", TextView.class);
        loginActivity.mRegisterCodeSend = Utils.findRequiredViewAsType(view, R.id.register_code_text, "field 'mRegisterCodeSend'", TextView.class);
        loginActivity.mRegisterName = Utils.findRequiredViewAsType(view, R.id.register_name, "field 'mRegisterName'", EditText.class);
        loginActivity.mRegisterPassword = Utils.findRequiredViewAsType(view, R.id.register_password, "field 'mRegisterPassword'", EditText.class);
        // The register phone field uses the same custom widget as the login account field. Both
        // layout ids must hold it.
        loginActivity.mRegisterPhoneNumber = Utils.findRequiredViewAsType(view, R.id.register_phone_number, "field 'mRegisterPhoneNumber'", AccountAutoTextView.class);
        loginActivity.mRegisterClearAccount = Utils.findRequiredViewAsType(view, R.id.iv_register_delete_account, "field 'mRegisterClearAccount'", ImageView.class);
        loginActivity.mRegisterCode = Utils.findRequiredViewAsType(view, R.id.register_code, "field 'mRegisterCode'", EditText.class);
        loginActivity.mNameAndPasswordLayout = Utils.findRequiredViewAsType(view, R.id.ll_name_and_password, "field 'mNameAndPasswordLayout'", LinearLayout.class);
        // These four lookups bind plain Views for the login-more area, the normal login row, the
        // account login entry and the login-without-password entry.
        loginActivity.mLoginMore = Utils.findRequiredView(view, R.id.login_more, "field 'mLoginMore'");
        loginActivity.mLoginMoreNormal = Utils.findRequiredView(view, R.id.ll_login_normal, "field 'mLoginMoreNormal'");
        loginActivity.mLoginWithAccount = Utils.findRequiredView(view, R.id.tv_login_with_account, "field 'mLoginWithAccount'");
        loginActivity.mLoginShortcut = Utils.findRequiredView(view, R.id.login_without_password, "field 'mLoginShortcut'");
        loginActivity.mLoginOutside = Utils.findRequiredViewAsType(view, R.id.login_outside, "field 'mLoginOutside'", TextView.class);
        loginActivity.mButtonNext = Utils.findRequiredViewAsType(view, R.id.button_next, "field 'mButtonNext'", TextView.class);
        loginActivity.mButtonBack = Utils.findRequiredViewAsType(view, R.id.iv_action_back, "field 'mButtonBack'", ImageView.class);
        loginActivity.mAgreeContainer = Utils.findRequiredView(view, R.id.agree_container, "field 'mAgreeContainer'");
        loginActivity.mAgree = Utils.findRequiredView(view, R.id.agree_xueqiu, "field 'mAgree'");
        // The three social login entries are bound as plain Views. Their "last used" markers below
        // are bound as ImageViews.
        loginActivity.mSina = Utils.findRequiredView(view, R.id.sina_login, "field 'mSina'");
        loginActivity.mQQ = Utils.findRequiredView(view, R.id.tencent_login, "field 'mQQ'");
        loginActivity.mWechat = Utils.findRequiredView(view, R.id.weixin_login, "field 'mWechat'");
        loginActivity.mLastByWeixin = Utils.findRequiredViewAsType(view, R.id.iv_last_by_weixin, "field 'mLastByWeixin'", ImageView.class);
        loginActivity.mLastBySina = Utils.findRequiredViewAsType(view, R.id.iv_last_by_sina, "field 'mLastBySina'", ImageView.class);
        loginActivity.mLastByQQ = Utils.findRequiredViewAsType(view, R.id.iv_last_by_tencent, "field 'mLastByQQ'", ImageView.class);
        loginActivity.mServiceAgreeView = Utils.findRequiredViewAsType(view, R.id.service_agreement, "field 'mServiceAgreeView'", TextView.class);
        loginActivity.mRegisterModule = Utils.findRequiredViewAsType(view, R.id.register_module, "field 'mRegisterModule'", LinearLayout.class);
        loginActivity.mLoginModule = Utils.findRequiredViewAsType(view, R.id.login_module, "field 'mLoginModule'", LinearLayout.class);
        // The verify-code group is a container, a text input and an image. All three must be in
        // the layout even when the group is not shown.
        loginActivity.mVerifyCodeLayout = Utils.findRequiredViewAsType(view, R.id.ll_verify_code_layout, "field 'mVerifyCodeLayout'", LinearLayout.class);
        loginActivity.mVerifyCode = Utils.findRequiredViewAsType(view, R.id.et_verify_code, "field 'mVerifyCode'", EditText.class);
        loginActivity.mVerifyCodeImage = Utils.findRequiredViewAsType(view, R.id.iv_verify_code, "field 'mVerifyCodeImage'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LoginActivity loginActivity = this.target;
        if (loginActivity != null) {
            // The target is cleared before the fields, so any later call falls through to the
            // exception below.
            this.target = null;
            loginActivity.mSkyContainer = null;
            loginActivity.mLogoView = null;
            loginActivity.mProfileBgView = null;
            loginActivity.mLoginAreaCodeContainer = null;
            loginActivity.mLoginAreaCodeText = null;
            loginActivity.mLoginAccount = null;
            loginActivity.mLoginPassword = null;
            loginActivity.mForgetPassword = null;
            loginActivity.mClearAccount = null;
            loginActivity.mRegisterNumberStartContainer = null;
            loginActivity.mRegisterNumberStartText = null;
            loginActivity.mRegisterCodeSend = null;
            loginActivity.mRegisterName = null;
            loginActivity.mRegisterPassword = null;
            loginActivity.mRegisterPhoneNumber = null;
            loginActivity.mRegisterClearAccount = null;
            loginActivity.mRegisterCode = null;
            loginActivity.mNameAndPasswordLayout = null;
            loginActivity.mLoginMore = null;
            loginActivity.mLoginMoreNormal = null;
            loginActivity.mLoginWithAccount = null;
            loginActivity.mLoginShortcut = null;
            loginActivity.mLoginOutside = null;
            loginActivity.mButtonNext = null;
            loginActivity.mButtonBack = null;
            loginActivity.mAgreeContainer = null;
            loginActivity.mAgree = null;
            loginActivity.mSina = null;
            loginActivity.mQQ = null;
            loginActivity.mWechat = null;
            loginActivity.mLastByWeixin = null;
            loginActivity.mLastBySina = null;
            loginActivity.mLastByQQ = null;
            loginActivity.mServiceAgreeView = null;
            loginActivity.mRegisterModule = null;
            loginActivity.mLoginModule = null;
            loginActivity.mVerifyCodeLayout = null;
            loginActivity.mVerifyCode = null;
            loginActivity.mVerifyCodeImage = null;
            return;
        }
        // Reached only on a second unbind(). The target is already null, so calling twice is an
        // error and not a no-op.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
