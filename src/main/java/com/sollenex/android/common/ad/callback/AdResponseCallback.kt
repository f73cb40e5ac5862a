/*
 * Receives the outcome of an ad request: the parsed AdResponseData on success, or the client
 * exception on failure.
 */
package com.sollenex.android.common.ad.callback

import com.sollenex.android.common.ad.model.AdResponseData
import com.sollenex.android.foundation.http.SNBFClientException

interface AdResponseCallback {

    fun onSuccess(response: AdResponseData)

    fun onError(exception: SNBFClientException)
}
