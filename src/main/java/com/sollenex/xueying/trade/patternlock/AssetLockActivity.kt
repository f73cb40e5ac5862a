/*
 * Puts the screen behind a fingerprint or pattern check and reports the outcome to the caller
 * through the activity result. onCreate installs one lock fragment in asset_lock_container,
 * preferring fingerprint whenever it is enabled and using the pattern otherwise. Either fragment's
 * success path calls resetPatternVerified, sets RESULT_OK and finishes. A failed pattern opens a
 * dialog that forces a new login. When neither lock is configured, onResume returns RESULT_OK
 * without any check.
 */
package com.sollenex.xueying.trade.patternlock

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import com.rensara.framework.message.MessageBus
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.gear.common.AuthModels
import com.sollenex.temp.classes.AppBaseActivity
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.AccountManager

class AssetLockActivity : AppBaseActivity() {
    /**
     * The click ignores which button was pressed. Any click calls requireLogin and then posts an
     * AuthModels.PlaceholderResult on MessageBus. FingerprintFragment uses the same logout
     * sequence.
     */
    private class WrongPasswordDialogListener() : CommonDialog.OnItemClickListener {
        override fun click(dialog: CommonDialog?, which: Int) {
            AccountManager.getInstance().requireLogin()
            MessageBus.post(AuthModels.PlaceholderResult())
        }
    }

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleBarEnabled(false)

        setContentView(R.layout.xy_trade_activity_asset_lock)

        setupLockFragment()
    }

    override fun onResume() {
        super.onResume()
        // 未设置手势密码和指纹密码时无需验证，直接返回
        if (!PatternLockHelper.hasPattern(this) && !PatternLockHelper.isFingerprintEnabled(this)) {
            AccountManager.getInstance().resetPatternVerified()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun setupLockFragment() {
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()

        // 指纹密码优先
        if (PatternLockHelper.isFingerprintEnabled(this)) {
            setTitle("请输入指纹密码")
            var fragment: FingerprintFragment? = null

            // A fragment restored after recreation is found by its tag and reused, so it is not
            // added a second time. The callback is assigned below in both cases, because it is a
            // plain field and a restored instance comes back without it.
            if (fm.findFragmentByTag("FINGER_FRAGMENT_TAG") == null) {
                fragment = FingerprintFragment.newInstance(1)
                tx.add(R.id.asset_lock_container, fragment, "FINGER_FRAGMENT_TAG")
                tx.commit()
            } else {
                fragment = fm.findFragmentByTag("FINGER_FRAGMENT_TAG") as? FingerprintFragment
            }
            fragment?.callback = object : FingerprintFragment.FingerprintCallback {
                override fun onSuccess() {
                    AccountManager.getInstance().resetPatternVerified()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } else if (PatternLockHelper.hasPattern(this)) {
            setTitle("请输入手势密码")
            // Fragment had committed, it won't create again.
            var patternFragment: PatternFragment?
            if (fm.findFragmentByTag("FINGER_FRAGMENT_TAG") == null) {
                patternFragment = PatternFragment.newInstance(getString(R.string.trade_confirm_pattern_message))
                tx.add(R.id.asset_lock_container, patternFragment, "FINGER_FRAGMENT_TAG")
                tx.commit()
            } else {
                patternFragment = fm.findFragmentByTag("FINGER_FRAGMENT_TAG") as? PatternFragment
            }
            patternFragment?.setPatternVerifyListener(object : PatternFragment.PatternVerifyListener {
                override fun onSuccess() {
                    AccountManager.getInstance().resetPatternVerified()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // Only a failed verification is handled here. Success arrives separately through
                // onSuccess, and verified == true does nothing.
                override fun onVerified(verified: Boolean) {
                    if (!verified) {
                        showReloginDialog()
                    }
                }
            })
        }
    }

    private fun showReloginDialog() {
        // The only button set is the mid button, and the listener does not check the button index,
        // so pressing it starts the relogin sequence.
        val commonDialog: CommonDialog = CommonDialog.createWithListener(this, WrongPasswordDialogListener())
                .setTitleText(getString(R.string.common_alert)).
        setContent(getString(R.string.gesture_pass_wrong_relogin)).
                setMidButton(getString(R.string.confirm))
        // The theme dimensions are applied as raw pixels.
        commonDialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getThemeDimension(R.attr.attr_font_size_18, this))
        commonDialog.getLeftButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getThemeDimension(R.attr.attr_font_size_18, this))
        commonDialog.getRightButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getThemeDimension(R.attr.attr_font_size_18, this))
        // The content view is null-checked before it is resized, but the title view and the
        // buttons are not.
        if (commonDialog.getContentText() != null) {
            commonDialog.getContentText().setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getThemeDimension(R.attr.attr_font_size_15, this))
        }
        commonDialog.show()
    }
}
