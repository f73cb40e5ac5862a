/*
 * Receives SoterAuthFlow's fingerprint signature or its error code and message.
 */
package com.sollenex.gear.soter

import com.tencent.soter.core.model.SoterSignatureResult

interface SignatureCallback {
    fun onSignSuccess(signature: SoterSignatureResult)
    fun onSignError(errCode: Int, errMsg: String)
}
