/*
 * Runs a screen that invites the user to turn on fingerprint trading and ends it either by
 * enabling the feature or by an explicit give-up choice. Tapping the set button first checks for
 * enrolled fingerprints; with none, it prompts the user to open the system settings. With some, it
 * passes the code "70005" to TradeAuthHelper.handleErrorCode, whose token callback opens a
 * FingerprintDialog and enables fingerprint trading with the returned password. Both the back
 * arrow and the system back key lead to the same give-up dialog, and every exit goes through
 * closeActivity.
 */
package com.sollenex.xueying.trade

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.tencent.soter.core.fingerprint.FingerprintManagerCompat
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.sollenex.xueying.trade.fragment.FingerprintDialog
import com.sollenex.xueying.trade.soter.FingerprintAuthHelper

class FingerTutorialActivity : XYModuleBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        setContentView(R.layout.xy_trade_activity_finger_turorial)
        // The back-arrow container does not finish the screen directly. Like onBackPressed, it
        // routes through the give-up dialog, so leaving always needs a confirmation.
        val finish = findViewById<FrameLayout>(R.id.action_bar_back)
        finish.setOnClickListener {
            showGiveUpDialog()
        }
        val btnSet = findViewById<XmlCustomTextView>(R.id.bt_set_finger_trade)
        btnSet.setOnClickListener {
            //当前设备没有设置指纹
            if (!FingerprintManagerCompat.from(this).hasEnrolledFingerprints()) {
                showSetFingerprintDialog()
                return@setOnClickListener
            }
            // This is reached only when at least one fingerprint is enrolled. The anonymous
            // callback implements both the token and the trade-auth interfaces, but only
            // onTokenReceived does any work.
            TradeAuthHelper.handleErrorCode(
                this@FingerTutorialActivity,
                "70005",
                object : TradeAuthHelper.TokenAuthCallback,
                    TradeAuthHelper.TradeAuthCallback {
                    override fun onTokenReceived(password: String) {
                        // A new FingerprintDialog is created on each token delivery. The password
                        // received from the token step is handed to enableFingerprint.
                        val fingerprintDialog = FingerprintDialog.create(this@FingerTutorialActivity)
                        fingerprintDialog.enableFingerprint(object : OrderViewActionListener {
                            // onLoading is the only branch that ends the tutorial. It shows a
                            // toast, has FingerprintAuthHelper check for changed fingerprints,
                            // dismisses the dialog and closes the screen, while the other three
                            // callbacks only dismiss and leave the user here.
                            override fun onLoading() {
                                ErrorNotifier.showToast("已开启指纹ID交易")
                                FingerprintAuthHelper.checkFingerprintChanged(this@FingerTutorialActivity)

                                if (fingerprintDialog != null && fingerprintDialog.isShowing) {
                                    fingerprintDialog.dismiss()
                                }
                                closeActivity()
                            }

                            override fun onConfirm() {
                                if (fingerprintDialog != null && fingerprintDialog.isShowing) {
                                    fingerprintDialog.dismiss()
                                }
                            }

                            override fun onLoaded() {
                                if (fingerprintDialog != null && fingerprintDialog.isShowing) {
                                    fingerprintDialog.dismiss()
                                }
                            }

                            override fun onError(apiError: SNBFApiError, isTrade: Boolean) {
                                if (fingerprintDialog != null && fingerprintDialog.isShowing) {
                                    fingerprintDialog.dismiss()
                                }
                            }
                        }, password)
                    }

                    // onSuccess and onFailure are empty, so results reported on the trade-auth
                    // path leave the screen unchanged.
                    override fun onSuccess() {

                    }

                    override fun onFailure() {

                    }
                }
            )
        }
    }

    /**
     * The back press is fully intercepted and super is not called, so the key never finishes the
     * activity by itself.
     */
    override fun onBackPressed() {
        showGiveUpDialog()
    }

    fun setupWindow() {
    }

    /**
     * This is a stateless singleton listener that cancels whichever dialog it is attached to.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    private fun showSetFingerprintDialog() {
        val context = this@FingerTutorialActivity
        AlertDialog.Builder(context)
            .setTitle("设置指纹")
            .setMessage("当前设备还未设置指纹，是否需要去设置指纹？")
            .setPositiveButton(
                "确定",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.cancel()
                        val intent = Intent()
                        intent.component =
                            ComponentName("com.android.settings", "com.android.settings.Settings")
                        intent.action = "android.intent.action.VIEW"
                        startActivity(intent)
                    }
                }
            )
            .setNegativeButton("取消", CancelClickListener)
            .create()

        // This is the dialog that is shown. A click reported as 2 launches the system Settings app
        // through an explicit component with a VIEW action. Any other value only dismisses the
        // dialog.
        CommonDialog.create(context)
            .setTitleText("设置指纹")
            .setContent("当前设备还未设置指纹，是否需要去设置指纹？")
            .setLeftButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
            .setRightButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
            .setLeftButton("取消")
            .setRightButton("确定")
            .setListener(object : CommonDialog.OnItemClickListener {
                override fun click(dialog: CommonDialog, which: Int) {
                    dialog.dismiss()
                    if (which == 2) {
                        dialog.cancel()
                        val intent = Intent()
                        intent.component =
                            ComponentName("com.android.settings", "com.android.settings.Settings")
                        intent.action = "android.intent.action.VIEW"
                        startActivity(intent)
                    }
                }
            })
            .show()
    }

    private fun showGiveUpDialog() {
        CommonDialog.create(this@FingerTutorialActivity)
            .setTitleText("暂不开启指纹交易？")
            .setContent("之后可在“我的-设置-帐号与安全”中开启指纹交易")
            .setLeftButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
            .setRightButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
            .setLeftButton("暂不开启")
            .setRightButton("留下开启")
            .setListener(object : CommonDialog.OnItemClickListener {
                override fun click(dialog: CommonDialog, which: Int) {
                    dialog.dismiss()
                    // Only a click reported as 0 closes the screen. Any other value dismisses the
                    // dialog and keeps the user on the tutorial.
                    if (which == 0) {
                        closeActivity()
                    }
                }
            })
            .show()
    }


    /**
     * The exit animation is overridden right after finish. The 0 means the screen underneath gets
     * no enter animation, while push_bottom_out slides this one away.
     */
    private fun closeActivity() {
        this@FingerTutorialActivity.finish()
        overridePendingTransition(0, R.anim.push_bottom_out)
    }
}
