/*
 * Single callback carrying the FingerprintManager CryptoObject of a successful authentication.
 */
package com.pribevik.supportlib.module.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerprintCallback {
    void onAuthenticationSucceeded(FingerprintManager.CryptoObject result);
}
