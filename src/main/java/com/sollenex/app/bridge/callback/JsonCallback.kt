/*
 * Receives a request outcome: the JSON element on success, or the client exception on failure.
 */
package com.sollenex.app.bridge.callback

import com.google.gson.JsonElement
import com.sollenex.android.foundation.http.SNBFClientException

interface JsonCallback {
    fun onSuccess(jsonElement: JsonElement)
    fun onFailure(exception: SNBFClientException)
}
