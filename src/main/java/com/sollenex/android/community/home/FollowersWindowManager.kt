/*
 * Orders the home screen's popups through singleton state shared across calls. A privacy dialog
 * comes first if one is needed, then a followers window, then a notice activity. Each dismissal
 * hands control to the next step. The followers window appears only if loadFollowersWindow has
 * stored a response before the chain reaches it; otherwise the chain goes straight to the notice.
 */
package com.sollenex.android.community.home

import android.app.Dialog
import android.content.Intent
import com.sollenex.android.R
import com.sollenex.android.base.AdClickReporter
import com.sollenex.android.base.ApiManager
import com.sollenex.android.common.GeneralNoticeActivity
import com.sollenex.android.common.PrivacyAgreementHelper
import com.sollenex.android.community.home.view.FollowersWindowDialog
import com.sollenex.android.community.model.FollowersWindowShow
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession as SNBAccountManager

object FollowersWindowManager {

    private var popupView: FollowersWindowDialog? = null
    /**
     * Holds the last response from loadFollowersWindow; it is cleared after its window is
     * dismissed, so one fetch yields at most one window.
     */
    private var followersWindow: FollowersWindowShow? = null
    private var dialog: Dialog? = null

    fun showForFragment(fragment: HomeFragment) {
        attachDialog(fragment)
    }

    fun loadFollowersWindow() {
        // Anonymous users send no request, so followersWindow keeps whatever it held.
        if(SNBAccountManager.getInstance().isAnonymous()) {
            return
        }

        val httpClient = ApiManager.getHttpClient()
        httpClient.fetchFollowersWindowShow(object : ResponseListener<FollowersWindowShow> {
            override fun onResponse(data: FollowersWindowShow?) {
                followersWindow = data
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
            }
        })
    }

    private fun attachDialog(fragment: HomeFragment?) {
        val context = fragment?.activity ?: return

        val dialog = PrivacyAgreementHelper.showPrivacyDialogIfNeeded(context)
        this.dialog = dialog

        // While the privacy dialog is up, the followers window waits for its dismissal;
        // this.dialog is cleared first so that showNoticeIfNeeded is not blocked by it.
        if (dialog != null) {
            dialog.setOnDismissListener {
                this.dialog = null
                showFollowersWindow(fragment)
            }
        } else if (this.followersWindow != null) {
            showFollowersWindow(fragment)
        } else {
            showNoticeIfNeeded(fragment)
        }
    }

    private fun showFollowersWindow(fragment: HomeFragment?) {
        val followersWindow = this.followersWindow
        // Missing data, a false show flag, an anonymous account or a detached fragment all fall
        // through to the notice instead.
        if (followersWindow == null || !followersWindow.show
            || SNBAccountManager.getInstance().isAnonymous()
            || fragment?.activity == null) {
            showNoticeIfNeeded(fragment)
            return
        }

        popupView = FollowersWindowDialog.showDialog(
            fragment.context!!, this.followersWindow!!, fragment.activity!!
        )
        // popupView is nulled before the notice is tried, so the notice's isShowing check does not
        // block it.
        popupView?.setOnDismissListener {
            popupView?.dismiss()
            popupView = null
            showNoticeIfNeeded(fragment)
            this.followersWindow = null
        }
    }

    /**
     * Opens the notice screen only when neither the privacy dialog nor the followers window is
     * showing and the fragment is attached and resumed.
     */
    fun showNoticeIfNeeded(fragment: HomeFragment?) {
        if (dialog?.isShowing == true) {
            return
        }

        if (popupView?.isShowing == true) {
            return
        }

        if (fragment?.activity != null && fragment.isFragmentResumed() &&
            AdClickReporter.getInstance().hasNotice("index")) {
            val intent = Intent(fragment.activity, GeneralNoticeActivity::class.java)
            intent.putExtra("extra_notice_id", AdClickReporter.getInstance().noticeId)
            fragment.activity!!.startActivity(intent)
            fragment.activity!!.overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out)
        }
    }
}
