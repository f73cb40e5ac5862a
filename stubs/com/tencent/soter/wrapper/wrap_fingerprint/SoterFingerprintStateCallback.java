// Stand-in for the Tencent Soter SDK (com.tencent.soter:soter-wrapper), which no registry serves.
// This device has no Soter support: every call ends with the "not supported" result.
package com.tencent.soter.wrapper.wrap_fingerprint;

public interface SoterFingerprintStateCallback {
    void onStartAuthentication();

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationSucceed();

    void onAuthenticationFailed();

    void onAuthenticationCancelled();

    void onAuthenticationError(int errorCode, CharSequence errorString);
}
