/*
 * Keeps one Retrofit instance and builds service proxies from it; create throws
 * NullPointerException while that instance is null.
 */
package com.rensara.framework.network

import retrofit2.Retrofit

object RetrofitHolder {

    private var retrofit: Retrofit? = null
    private var config: ClientConfig = ClientConfig()

    @Throws(NullPointerException::class)
    fun <API : Any> create(service: Class<API>): API {
        val retrofit = retrofit ?: throw NullPointerException("Need to call init first")
        return retrofit.create(service)
    }
}
