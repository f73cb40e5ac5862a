/*
 * Routes a user into paper trading and caches a per-account paper-trade switch flag in trade
 * storage. enterPaperTrade chooses login, a landing page or the main screen, based on the session
 * and the paper account id. fetchSwitchState asks the server only while the cached flag is false.
 * Its callback stores the reply under the requested xid and then reports the flag as re-read from
 * storage.
 */
package com.sollenex.xueying.trade.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.rensara.framework.AppContext as App
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.common.SingleFragmentActivity
import com.sollenex.xueying.trade.account.OneClickLogin
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.account.api.AccountApi
import com.sollenex.xueying.trade.account.model.Setting
import com.sollenex.xueying.trade.fragment.PaperTradeLandingFragment
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp

object PaperTradeHelper {
    fun enterPaperTrade(activity: Activity) {
        // The paper account id is checked only once a session exists; with a session but an empty
        // id, the landing page opens instead of the main screen.
        if (XYTradeAccountManager.getInstance().session == null) {
            OneClickLogin.startOneClickLogin(activity)
        } else if (TextUtils.isEmpty(XYTradeAccountManager.getInstance().paperAccountId)) {
            openLandingPage(activity)
        } else {
            XYTradeAccountManager.getInstance().setAccountType("PAPER_TRADE")
            openMainActivity(activity)
        }
    }

    fun openMainActivity(activity: Activity) {
        val bundle = Bundle()
        bundle.putInt("extra_notification", 1003)
        DefaultUrlOpener.open(
            App.INSTANCE,
            "/main_activity",
            "",
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK,
            null,
            bundle
        )
        // Passing zero for both animations suppresses the transition for this screen switch.
        activity.overridePendingTransition(0, 0)
    }

    fun fetchSwitchState(host: Liveness, listener: BooleanCallback) {
        // Only query the server while the cached switch state is off
        if (!isPaperSwitchOn()) {
            val xid = XYTradeAccountManager.getInstance().xid
            // The xid is captured here and handed to the callback, so the reply is saved under the
            // account that made the request.
            AccountApi.getInstance().getPaperTradeSetting(xid,
                    PaperTradeSwitchCallback(xid, listener, host, host))
        }
    }

    fun isPaperSwitchOn(): Boolean {
        if (XYTradeAccountManager.getInstance().session == null) return false
        // The key is the prefix plus the xid, e.g. xid 42 reads account_pt_switch_state42; a
        // missing key defaults to false.
        return XYTradeStorageHelp.getTradeStorage().getBoolean("account_pt_switch_state" + XYTradeAccountManager.getInstance().xid, false)
    }

    private class PaperTradeSwitchCallback(private val accountId: Long, private val listener: BooleanCallback, private val liveness: Liveness, host: Liveness) : HostBoundListener<Setting?>(host) {
        override fun onResponse(response: Setting?) {
            saveAndNotify(response)
        }

        override fun onErrorResponse(exception: SNBFClientException) {}
        fun saveAndNotify(response: Setting?) {
            saveSwitchState(accountId, response)
            // The listener gets the value re-read from storage for the current xid, not the raw
            // response.
            listener.onToggle(isPaperSwitchOn())
        }
    }

    fun saveSwitchState(accountId: Long, response: Setting?) {
        // parseBoolean gives true only for "true" in any case; a null response or a null value
        // stores false.
        XYTradeStorageHelp.getTradeStorage().putBoolean("account_pt_switch_state$accountId", java.lang.Boolean.parseBoolean(response?.value))
    }

    private fun openLandingPage(activity: Activity) {
        activity.startActivity(SingleFragmentActivity.newIntent(activity, PaperTradeLandingFragment::class.java, null))
    }
}
