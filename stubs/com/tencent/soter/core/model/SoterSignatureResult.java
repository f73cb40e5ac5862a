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

    /** The fingerprint id in the signed json ("fid"); null without it. */
    public String getFid() {
        return field("fid");
    }

    /** The device's cpu id in the signed json ("cpu_id"); null without it. */
    public String getCpuId() {
        return field("cpu_id");
    }

    private String field(String key) {
        if (jsonValue == null) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(jsonValue);
            return json.has(key) ? json.getString(key) : null;
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
