/*
 * Builds one CommonApi through RetrofitHolder on first access.
 */
package com.sollenex.gear.common.network

import com.rensara.framework.network.RetrofitHolder

object CommonApiProvider {

    val API: CommonApi by lazy {
        RetrofitHolder.create(CommonApi::class.java)
    }
}
