/*
 * Runs fingerprint authentication with Soter. prepareAndAuthenticate prepares the auth key for a
 * scene, and only on errCode 0 calls authenticateWithDialog, which starts signing through
 * SoterAuthManager. An inner FingerprintFailureCallback shows a dialog when authentication starts,
 * building a default one if none was passed, and relays retry and failure events to the caller's
 * callback. The final result dismisses the dialog and goes to SignatureCallback. Cancelling or
 * dismissing the dialog stops authentication through DialogCancelListener.
 */
package com.sollenex.gear.soter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import com.rensara.framework.log.debug.LogManager
import com.tencent.soter.wrapper.wrap_callback.SoterProcessAuthenticationResult
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback
import com.tencent.soter.wrapper.wrap_callback.SoterProcessKeyPreparationResult
import com.sollenex.gear.soter.view.SoterDialog

object SoterAuthFlow {

    @JvmStatic
    fun prepareAndAuthenticate(context: Context, scene: Int, challenge: String,
                               dialog: SoterDialog?, keyCallback: KeyPreparationCallback?,
                               failureCallback: FingerprintFailureCallback?, signatureCallback: SignatureCallback?) {
        // keyCallback hears the result first. Authentication then starts only when errCode is 0;
        // any other code ends the flow here.
        SoterAuthManager.prepareAuthKey(scene, object : SoterProcessCallback<SoterProcessKeyPreparationResult> {
            override fun onResult(result: SoterProcessKeyPreparationResult) {
                result.let {
                    if (it.errCode != 0) {
                        keyCallback?.onKeyError(it.errCode, it.errMsg)
                        LogManager.instance.debug("authKey准备失败 result.errMsg = ${result.errMsg}")
                    } else {
                        keyCallback?.onKeyReady()
                        authenticateWithDialog(context, scene, challenge, dialog, failureCallback, signatureCallback)
                    }
                }
            }
        })
    }

    @JvmStatic
    fun authenticateWithDialog(context: Context, scene: Int, challenge: String, dialog: SoterDialog?,
                               failureCallback: FingerprintFailureCallback?, signatureCallback: SignatureCallback?) {
        // The flow is skipped when the host Activity is finishing or destroyed, so no dialog is
        // shown on it. The later callbacks repeat this check because they may arrive after the
        // Activity has ended.
        if ((context is Activity) && (context.isFinishing || context.isDestroyed)) {
            return
        }
        // This local var lets the dialog built in onStartAuthentication be shared with the close
        // button, onTooManyFailures and the result callback.
        var dialog: SoterDialog? = dialog
        SoterAuthManager.authenticate(context, scene, challenge, object : FingerprintFailureCallback() {

            override fun onStartAuthentication() {
                failureCallback?.onStartAuthentication()
                if ((context is Activity) && (context.isFinishing || context.isDestroyed)) {
                    return
                }

                if (dialog == null) {
                    val contentView = LayoutInflater.from(context).inflate(R.layout.soter_ui_fingerprint_layout, null)
                    // The layout must contain close_dialog, or the !! throws. The click reads the
                    // dialog variable when it fires, which is after the assignment below.
                    contentView.findViewById<ImageView>(R.id.close_dialog)!!.setOnClickListener {
                        dialog?.dismiss()
                    }

                    // A dialog built here gets DialogCancelListener, so cancelling it also cancels
                    // authentication.
                    dialog = SoterDialog.Builder(context).setContentView(contentView)
                            .setCancelable(false)
                            .setDialogListener(DialogCancelListener)
                            .build()
                } else {
                    // A caller-supplied dialog keeps its own listener. DialogCancelListener is
                    // attached only when it has none.
                    dialog?.let { if (it.builder.dialogListener == null) {
                        it.builder.setDialogListener(DialogCancelListener)
                    } }
                }
                // After the first start the dialog is non-null, so any later start in the same
                // flow reuses it.
                dialog?.let { it.show() }
            }

            // The dialog is dismissed before the caller is told. When the Activity is gone, both
            // steps are skipped, including the caller notification.
            override fun onTooManyFailures() {
                if ((context is Activity) && (context.isFinishing || context.isDestroyed)) {
                    return
                }
                dialog?.let { it.dismiss() }
                failureCallback?.onTooManyFailures()
            }

            override fun onRetry() {
                failureCallback?.onRetry()
            }
        }, object : SoterProcessCallback<SoterProcessAuthenticationResult> {
            // Both branches dismiss the dialog first. errCode 0 means success, and extData holds
            // the signature result passed to onSignSuccess.
            override fun onResult(result: SoterProcessAuthenticationResult) {
                result.let {
                    if (it.errCode != 0) {
                        dialog?.let { it.dismiss() }
                        signatureCallback?.onSignError(it.errCode, it.errMsg)
                        LogManager.instance.debug("指纹验证准备失败 it.errMsg = ${it.errMsg}")
                    } else {
                        dialog?.let { it.dismiss() }
                        signatureCallback?.onSignSuccess(it.extData)
                    }
                }
            }
        })
    }

    /**
     * A single shared listener. Either a cancel or a dismiss of any dialog using it stops the
     * current authentication through the manager's canceller.
     */
    object DialogCancelListener: SoterDialog.DialogListener {
        override fun onDialogCancel() {
            SoterAuthManager.cancelAuthentication()
        }

        override fun onDialogDismiss() {
            SoterAuthManager.cancelAuthentication()
        }
    }
}
