// Stand-in for the Tencent Soter SDK (com.tencent.soter:soter-wrapper), which no registry serves.
// This device has no Soter support: every call ends with the "not supported" result.
package com.tencent.soter.core.model;

/** A public key prepared by Soter: its json and the signature over it. */
public class SoterPubKeyModel {
    private final String rawJson;
    private final String signature;

    public SoterPubKeyModel(String rawJson, String signature) {
        this.rawJson = rawJson;
        this.signature = signature;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getSignature() {
        return signature;
    }
}
