/*
 * Gson model of an HTTP error body whose error_code and error_description map to nullable strings;
 * ResultObserver parses failed responses into it.
 */
package com.sollenex.gear.common.network

import com.google.gson.annotations.SerializedName

class ErrorResponse {

    @SerializedName("error_code")
    private var errorCode: String? = null

    @SerializedName("error_description")
    private var errorDescription: String? = null

    fun getErrorCode(): String? {
        return errorCode
    }

    fun getErrorDescription(): String? {
        return errorDescription
    }
}
