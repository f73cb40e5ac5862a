package com.sollenex.android.account

import android.content.Intent
import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager
import com.rensara.router.RouteProvider
import com.rensara.router.RouterModule
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountApi
import com.sollenex.gear.account.AccountPreferences
import com.sollenex.gear.account.AccountSession
import com.sollenex.gear.account.model.LoginResult2
import com.sollenex.gear.common.service.AccountService

/**
 * The "Account" module (RouterFacade.getPlugin("Account")): the signed-in user's id, the access token
 * refresh and the logout that the network layer's result observer and the event log upload ask for.
 */
class AccountModulePlugin : RouterModule(), AccountService {

    override fun registerRoutes() {}

    override fun getRouteProvider(): RouteProvider = this

    /** Null for a guest. */
    override fun getUserId(): Long? =
        if (LoginHelper.getInstance().isLoggedIn) AccountSession.getInstance().userId else null

    /** Trades the stored refresh token for new tokens and tells the chat service, which reconnects with them. */
    override fun refreshSession() {
        val refreshToken = AccountPreferences.getRefreshToken()
        if (refreshToken.isEmpty()) {
            return
        }
        AccountApi.getInstance().refreshToken(refreshToken, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
            object : ResponseListener<LoginResult2> {
                override fun onResponse(value: LoginResult2) {
                    AccountSession.getInstance().saveLogonResult(value)
                    val context = AppContext.get()
                    context.sendBroadcast(Intent("com.sollenex.android.intent.action.REFRESH_TOKEN_SUCCESS")
                        .setPackage(context.packageName))
                }

                override fun onErrorResponse(error: SNBFClientException) {
                    LogManager.error(error)
                }
            })
    }

    override fun logout() {
        LoginHelper.getInstance().logout()
    }
}
