// Stand-in for the Tencent Soter SDK (com.tencent.soter:soter-wrapper), which no registry serves.
// This device has no Soter support: every call ends with the "not supported" result.
package com.tencent.soter.wrapper.wrap_task;

import android.content.Context;

import com.tencent.soter.wrapper.wrap_biometric.SoterBiometricCanceller;
import com.tencent.soter.wrapper.wrap_biometric.SoterBiometricStateCallback;
import com.tencent.soter.wrapper.wrap_fingerprint.SoterFingerprintCanceller;
import com.tencent.soter.wrapper.wrap_fingerprint.SoterFingerprintStateCallback;
import com.tencent.soter.wrapper.wrap_net.IWrapGetChallengeStr;

/** What a fingerprint authentication needs: scene, context, canceller, challenge source, state callback. */
public class AuthenticationParam {
    /**
     * This stub gives these fields no getters, so what the builder sets is stored but never read
     * back, where the SDK's class exposes them through getters.
     */
    int scene;
    Context context;
    SoterFingerprintCanceller canceller;
    IWrapGetChallengeStr getChallengeStr;
    SoterFingerprintStateCallback stateCallback;
    String prefilledChallenge;
    int biometricType;
    SoterBiometricCanceller biometricCanceller;
    SoterBiometricStateCallback biometricStateCallback;

    public static class AuthenticationParamBuilder {
        private final AuthenticationParam param = new AuthenticationParam();

        public AuthenticationParamBuilder setScene(int scene) {
            param.scene = scene;
            return this;
        }

        public AuthenticationParamBuilder setContext(Context context) {
            param.context = context;
            return this;
        }

        public AuthenticationParamBuilder setFingerprintCanceller(SoterFingerprintCanceller canceller) {
            param.canceller = canceller;
            return this;
        }

        public AuthenticationParamBuilder setIWrapGetChallengeStr(IWrapGetChallengeStr getChallengeStr) {
            param.getChallengeStr = getChallengeStr;
            return this;
        }

        public AuthenticationParamBuilder setPrefilledChallenge(String challenge) {
            param.prefilledChallenge = challenge;
            return this;
        }

        public AuthenticationParamBuilder setSoterFingerprintStateCallback(SoterFingerprintStateCallback callback) {
            param.stateCallback = callback;
            return this;
        }

        public AuthenticationParamBuilder setBiometricType(int type) {
            param.biometricType = type;
            return this;
        }

        public AuthenticationParamBuilder setSoterBiometricCanceller(SoterBiometricCanceller canceller) {
            param.biometricCanceller = canceller;
            return this;
        }

        public AuthenticationParamBuilder setSoterBiometricStateCallback(SoterBiometricStateCallback callback) {
            param.biometricStateCallback = callback;
            return this;
        }

        public AuthenticationParam build() {
            return param;
        }
    }
}
