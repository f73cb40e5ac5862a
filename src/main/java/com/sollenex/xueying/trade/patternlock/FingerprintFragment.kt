/*
 * Runs a fingerprint check inside a lock screen and reports a match either to its host or by
 * finishing the host activity itself. After the view is created, and again whenever the user taps
 * the icon, a new FingerprintDialog starts authentication with an OrderViewActionListener. That
 * listener treats onLoading as a successful match. fingerMode then decides the route: mode 2 sets
 * RESULT_OK on the activity and finishes it, and any other mode calls callback. onConfirm is
 * treated as a timeout. Both the timeout dialog and the forgot-fingerprint dialog can turn
 * fingerprint off and force a new login.
 */
package com.sollenex.xueying.trade.patternlock

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.rensara.framework.message.MessageBus
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.gear.common.AuthModels
import com.sollenex.temp.classes.BaseFragment
import com.sollenex.xueying.trade.OrderViewActionListener
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.AccountManager
import com.sollenex.xueying.trade.fragment.FingerprintDialog
import kotlin.jvm.JvmStatic

class FingerprintFragment : BaseFragment() {

    interface FingerprintCallback {
        fun onSuccess()
    }

    /**
     * Every registerVerifyCallback call replaces this with a new FingerprintDialog. The earlier
     * instance is simply dropped from the field.
     */
    private var fingerprintManager: FingerprintDialog? = null

    /**
     * This stays 1 when there are no arguments. If an arguments Bundle exists but lacks
     * extra_finger_mode, the value becomes 0, which is Bundle.getInt's default.
     */
    private var fingerMode: Int = 1
    /**
     * The host assigns this after the fragment is added. If it is still null in a mode other than
     * 2, a fingerprint match has no effect.
     */
    var callback: FingerprintCallback? = null
    private lateinit var contentView: View

    companion object {
        @JvmStatic
        fun newInstance(mode: Int): FingerprintFragment {
            val fingerprintFragment = FingerprintFragment()
            val args = Bundle()
            args.putInt("extra_finger_mode", mode)
            fingerprintFragment.arguments = args
            return fingerprintFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            fingerMode = arguments!!.getInt("extra_finger_mode")
        }
        setTitleText("验证指纹ID")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.xy_trade_fragment_finger_confirm, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the icon starts a fresh authentication. One authentication also starts
        // automatically at the end of this method.
        requireView().findViewById<XmlCustomTextView>(R.id.bt_forget_finger)!!.setOnClickListener { showResetDialog() }
        requireView().findViewById<ImageView>(R.id.finger_icon)!!.setOnClickListener { registerVerifyCallback() }
        registerVerifyCallback()
    }

    private fun registerVerifyCallback() {
        fingerprintManager = FingerprintDialog.create(requireActivity())
        fingerprintManager?.showFingerprintAuth("验证指纹ID", object : OrderViewActionListener {
            override fun onLoaded() {}

            override fun onConfirm() {
                showTimeoutDialog()
            }

            // Worked case: AssetLockActivity creates this fragment with mode 1. A match therefore
            // reaches its callback, which resets pattern verification, sets RESULT_OK and
            // finishes.
            override fun onLoading() {
                if (fingerMode == 2) {
                    finishWithSuccess()
                } else {
                    callback?.onSuccess()
                }
            }

            override fun onError(apiError: SNBFApiError, b: Boolean) {
                handleEmpty()
            }
        })
    }

    private fun handleEmpty() {

    }

    private fun finishWithSuccess() {
        // Returns early when isAlive is false. This means requireActivity, which throws once the
        // fragment is detached, is never called in that case.
        if (!isAlive) {
            return
        }
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Turns fingerprint off first, then calls requireLogin and posts a PlaceholderResult on
     * MessageBus. This is the same logout sequence as AssetLockActivity's wrong-pattern dialog.
     */
    private fun resetFingerAndLogout() {
        PatternLockHelper.setFingerprintEnabled(false)
        AccountManager.getInstance().requireLogin()
        MessageBus.post(AuthModels.PlaceholderResult())
    }

    private fun showTimeoutDialog() {
        if (!isAlive) {
            return
        }
        val lightBlue = DisplayUtils.getThemeColor(R.attr.attr_light_blue, context)
        val dialog = CommonDialog.create(context).setTitleText(getString(R.string.asset_lock_finger_over_time)).
        setContent(getString(R.string.asset_lock_unable_use_finger))
            .setMidButton(getString(R.string.common_confirm)).
                setMidButtonTextColor(lightBlue).
                setDialogCancelable(true).setListener(object : CommonDialog.OnItemClickListener {
            // The dialog has only a mid button. This listener ignores the index, so pressing it
            // always turns off fingerprint and logs out.
            override fun click(dialog: CommonDialog, which: Int) {
                resetFingerAndLogout()
            }
        })
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    private fun showResetDialog() {
        if (!isAlive) {
            return
        }
        val lightBlue = DisplayUtils.getThemeColor(R.attr.attr_light_blue, context)
        val dialog = CommonDialog.create(context).setTitleText(getString(R.string.asset_lock_dialog_title)).
        setContent(getString(R.string.asset_lock_reset_finger_notification)).
                setLeftButton(getString(R.string.cancel))
            .setRightButton(getString(R.string.common_re_login)).
                setLeftButtonTextColor(lightBlue).setRightButtonTextColor(lightBlue).setDialogCancelable(false).setListener(object : CommonDialog.OnItemClickListener {
            override fun click(dialog: CommonDialog, which: Int) {
                // Only button index 2 triggers the reset. Any other index does nothing in this
                // listener.
                if (which == 2) {
                    resetFingerAndLogout()
                }
            }
        })
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }


}
