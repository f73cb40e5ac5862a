package com.sollenex.android.api;

import com.sollenex.android.exception.ApiException;
import com.sollenex.android.model.SBJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account calls of the older screens (package view): sign-in, text codes, the bound phone
 * number and the account's settings. Paths are the newer AccountApi's where it has them;
 * "/account/bind_telephone" is taken from the name.
 */
public final class AccountClient {
    private final SnowBallApiCalls calls;

    AccountClient(SnowBallApiCalls calls) {
        this.calls = calls;
    }

    /**
     * A token for these credentials; with none, the anonymous token that the text code requests
     * of a user who is not signed in carry.
     */
    public JSONObject requestAccessToken(String username, String password, String deviceId) throws ApiException {
        return calls.call("POST", SnowBallApiCalls.url("/provider/oauth/token"),
                SnowBallApiCalls.body("username", username, "password", password, "device_id", deviceId,
                        "grant_type", "password"));
    }

    public JSONObject loginWithPhoneNumber(String phoneNumber, String areaCode, String password, String deviceId)
            throws ApiException {
        return calls.call("POST", SnowBallApiCalls.url("/provider/oauth/token"),
                SnowBallApiCalls.body("telephone", phoneNumber, "areacode", areaCode, "password", password,
                        "device_id", deviceId, "grant_type", "password"));
    }

    /**
     * Whether the number may be used ("success"; "message" says why not). Path taken from the
     * name.
     */
    public JSONObject checkPhoneNumber(String areaCode, String phoneNumber, String token) throws ApiException {
        return calls.call("POST", SnowBallApiCalls.url("/account/check_telephone"),
                SnowBallApiCalls.body("areacode", areaCode, "telephone", phoneNumber, "access_token", token));
    }

    public boolean sendSmsVerifyCode(String areaCode, String phoneNumber, String token) throws ApiException {
        return SnowBallApiCalls.succeeded(calls.call("POST", SnowBallApiCalls.url("/account/sms/send_verification_code"),
                SnowBallApiCalls.body("areacode", areaCode, "telephone", phoneNumber, "access_token", token)));
    }

    /**
     * The server's verdict on the code: "success", and a "message" when it failed.
     */
    public SBJSONObject checkVerifyCode(String areaCode, String phoneNumber, String code, String token)
            throws ApiException {
        JSONObject answer = calls.call("POST", SnowBallApiCalls.url("/account/sms/verify_code"),
                SnowBallApiCalls.body("areacode", areaCode, "telephone", phoneNumber, "code", code,
                        "access_token", token));
        try {
            return new SBJSONObject(answer.toString());
        } catch (JSONException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    public Boolean bindPhoneNumber(String areaCode, String phoneNumber) throws ApiException {
        return SnowBallApiCalls.succeeded(calls.call("POST", SnowBallApiCalls.url("/account/bind_telephone"),
                SnowBallApiCalls.body("areacode", areaCode, "telephone", phoneNumber)));
    }

    /**
     * Saves push settings: each key is sent with the value at the same index.
     */
    public Boolean updatePushSetting(String[] keys, String[] values) throws ApiException {
        return SnowBallApiCalls.succeeded(calls.call("POST", SnowBallApiCalls.url("/push/settings/update.json"),
                pairs(keys, values)));
    }

    /**
     * Saves account settings: each key is sent with the value at the same index.
     */
    public Boolean updateSettings(String[] keys, String[] values) throws ApiException {
        return SnowBallApiCalls.succeeded(calls.call("POST", SnowBallApiCalls.url("/user/settings/update.json"),
                pairs(keys, values)));
    }

    static JSONObject pairs(String[] keys, String[] values) throws ApiException {
        Object[] keyValues = new Object[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            keyValues[2 * i] = keys[i];
            keyValues[2 * i + 1] = values[i];
        }
        return SnowBallApiCalls.body(keyValues);
    }
}
