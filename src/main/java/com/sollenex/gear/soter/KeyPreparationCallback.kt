/*
 * Receives the outcome of auth key preparation in SoterAuthFlow.
 */
package com.sollenex.gear.soter

interface KeyPreparationCallback {
    fun onKeyReady()
    fun onKeyError(errCode: Int, errMsg: String)
}
