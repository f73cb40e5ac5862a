/*
 * Counts failed fingerprint attempts. Each failure calls onRetry until the third, which calls
 * onTooManyFailures. The count never resets, so any later failure also calls onTooManyFailures.
 * The other state callbacks are empty for subclasses to override.
 */
package com.sollenex.gear.soter

import com.tencent.soter.wrapper.wrap_biometric.SoterBiometricStateCallback

abstract class FingerprintFailureCallback : SoterBiometricStateCallback {

    private var failureCount = 0

    override fun onStartAuthentication() {
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
    }

    override fun onAuthenticationError(errorCode: Int, errorString: CharSequence?) {
    }

    override fun onAuthenticationSucceed() {
    }

    final override fun onAuthenticationFailed() {
        failureCount++
        if (failureCount >= 3) {
            //指纹输错三遍关闭
            onTooManyFailures()
        } else {
            onRetry()
        }
    }

    override fun onAuthenticationCancelled() {
    }

    abstract fun onRetry()

    abstract fun onTooManyFailures()
}
