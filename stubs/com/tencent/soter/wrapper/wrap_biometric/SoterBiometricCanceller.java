// Stand-in for the Tencent Soter SDK (com.tencent.soter:soter-wrapper), which no registry serves.
// This device has no Soter support: no biometric authentication ever runs.
package com.tencent.soter.wrapper.wrap_biometric;

/** Cancels a running biometric authentication; there is none on this device. */
public class SoterBiometricCanceller {
    public boolean asyncCancelBiometricAuthentication() {
        return false;
    }
}
