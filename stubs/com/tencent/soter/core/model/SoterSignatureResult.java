// Stand-in for the Tencent Soter SDK (com.tencent.soter:soter-wrapper), which no registry serves.
// This device has no Soter support: every call ends with the "not supported" result.
package com.tencent.soter.core.model;

/** Signed result of a fingerprint authentication: the signed json and its signature. */
public class SoterSignatureResult {
    private final String jsonValue;
    private final String signature;

    public SoterSignatureResult(String jsonValue, String signature) {
        this.jsonValue = jsonValue;
        this.signature = signature;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    public String getSignature() {
        return signature;
    }
}
