/*
 * Account contract obtained from the router: nullable user id, session refresh and logout.
 */
package com.sollenex.gear.common.service

import com.rensara.router.RouteProvider

interface AccountService : RouteProvider {

    fun getUserId(): Long?

    fun refreshSession()

    fun logout()

}
