/*
 * Holds the state for one share. A caller fills in the message, activity, share type and image API
 * through chained setters, then calls showPanel, which builds and binds a ShareDispatcher before
 * passing control to the subclass's share. Subclasses read this state back through the protected
 * getters and use the dialog helpers, which keep at most one loading dialog in progressDialog.
 */
package com.sollenex.android.common.share.base

import android.app.Activity
import android.app.Dialog
import com.sollenex.android.R
import com.sollenex.android.common.widget.ShareDispatcher
import com.sollenex.android.commonui.widget.LoadingDialog
import com.sollenex.android.community.ShareImageApi
import com.sollenex.android.community.model.ShareMessage

abstract class ShareAction {

    private var message:ShareMessage? =null
    private var activity:Activity? = null
    /**
     * -1 means unset, and showPanel does nothing until a type is given.
     */
    private var shareType = -1
    private var imageApi:ShareImageApi? = null
    private var sharePanel:ShareDispatcher? = null
    private var shown = false
    private var progressDialog: Dialog? = null


    open fun setMessage(message: ShareMessage?) :ShareAction{
        this.message = message
        return this
    }

    open fun setActivity(activity: Activity?):ShareAction {
        this.activity = activity
        return this
    }
    open fun setShareType(shareType: Int):ShareAction {
        this.shareType = shareType
        return this
    }

    open fun setImageApi(imageApi: ShareImageApi?):ShareAction {
        this.imageApi = imageApi
        return this
    }

    abstract fun share()

    open fun showPanel() {
        // Returns without a message to the user when any input is missing, so share never runs
        // without a panel and a message.
        if (activity == null || message == null || shareType == -1) {
            return
        }
        sharePanel = ShareDispatcher(activity!!, message!!)
        // prepare runs before bind, and both run before share, so getSharePanel is set by the time
        // the subclass uses it.
        sharePanel?.prepare()
        sharePanel?.bind()
        share()
    }

    fun showRequestingDialog(): Dialog? {
        val activity = activity ?: return null
        val message = activity.getString(R.string.requesting)
        return showMessageDialog(message)
    }

    fun showMessageDialog(message: String): Dialog? {
        if (activity == null) return null
        if (activity!!.isFinishing) return null
        // Any earlier dialog is dismissed first, so repeated calls replace dialogs rather than
        // stack them.
        progressDialog?.dismiss()
        progressDialog = LoadingDialog(activity, message)
        progressDialog?.show()
        return progressDialog
    }

    fun dismissDialog() {
        // A dialog that is already hidden keeps its reference. An IllegalArgumentException from
        // dismiss is caught and also leaves progressDialog set.
        if(progressDialog != null && progressDialog!!.isShowing){
            try {
                progressDialog?.dismiss()
                progressDialog = null
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    protected fun getMessage():ShareMessage?{
        return message
    }

    protected fun getShareType():Int{
        return shareType
    }

    protected fun getImageApi():ShareImageApi?{
        return imageApi
    }

    protected fun getSharePanel():ShareDispatcher?{
        return sharePanel
    }

    protected fun isShown():Boolean{
        return shown
    }

}
