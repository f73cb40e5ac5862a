/*
 * App contract obtained from the router. It gives the app name, version, token and a String user
 * id. JSON fetches and file uploads report their results through a ResponseListener and return
 * nothing.
 */
package com.sollenex.gear.common.service

import com.google.gson.JsonObject
import com.rensara.router.RouteProvider
import com.sollenex.android.foundation.http.ResponseListener
import java.io.File
import java.io.IOException

interface AppService : RouteProvider {

    fun getAppName(): String

    /**
     * App version name
     */
    fun getAppVersion(): String?

    /**
     * Application token
     */
    fun getToken(): String?

    fun getUserId(): String?

    /**
     * 拉取
     */
    fun fetchJson(url: String, responseListener: ResponseListener<JsonObject>)

    /**
     * Upload a file
     */
    @Throws(IOException::class)
    fun uploadFile(file: File, responseListener: ResponseListener<JsonObject>)
}
