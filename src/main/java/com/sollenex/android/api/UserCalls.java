package com.sollenex.android.api;

import com.android.volley.Request;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.SBJSONObject;
import com.sollenex.android.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user calls of the older account and contact screens (package view), the base of
 * SnowBallApiCalls.UserApi. The profile paths are the newer AccountApi's; "/contacts/users.json",
 * "/contacts/device.json", "/users/recommend.json" and "/user/local_info.json" are taken from the
 * calls' names.
 */
public class UserCalls {
    private final SnowBallApiCalls calls;

    UserCalls(SnowBallApiCalls calls) {
        this.calls = calls;
    }

    /**
     * The people of the uploaded address book, a page of 20 (pages from 1); relation picks those
     * the user follows or not.
     */
    public DataRequest<Group<User>> getContactUsers(int page, String relation, ResponseListener<Group<User>> listener)
            throws JSONException {
        return calls.send(Request.Method.GET, SnowBallApiCalls.url("/contacts/users.json", "page", String.valueOf(page),
                "count", "20", "relation", relation), null, ContactsApi.usersParser("users"), listener);
    }

    /**
     * The people suggested to a new user to follow.
     */
    public DataRequest<Group<User>> fetchRecommendedUsers(ResponseListener<Group<User>> listener) {
        return calls.send(Request.Method.GET, SnowBallApiCalls.url("/users/recommend.json"), null,
                ContactsApi.usersParser("users"), listener);
    }

    /**
     * The places a profile may name: "province" (a list) and "city" (the cities of each province,
     * comma-joined, in the same order).
     */
    public SBJSONObject getLocalUserInfo() throws ApiException {
        return sb(calls.call("GET", SnowBallApiCalls.url("/user/local_info.json"), null));
    }

    public SBJSONObject updateUserInfo(String screenName, String gender, String province, String city,
                                       String description) throws ApiException {
        return sb(calls.call("POST", SnowBallApiCalls.url("/user/setting/profile"),
                SnowBallApiCalls.body("screenName", screenName, "gender", gender, "province", province,
                        "city", city, "description", description)));
    }

    /**
     * Sets the uploaded image (its sized urls, comma-joined) as the user's picture.
     */
    public SBJSONObject updateProfileImage(String profileImageUrl) throws ApiException {
        return sb(calls.call("POST", SnowBallApiCalls.url("/user/setting/face"),
                SnowBallApiCalls.body("profileImageUrl", profileImageUrl)));
    }

    /**
     * What the account is bound to: its "telephone" and its "oauthbind" entries (the newer
     * AccountApi's bind info).
     */
    public JSONObject getAccountBindInfo() throws ApiException {
        return calls.call("POST", SnowBallApiCalls.url("/account/bind/show"), null);
    }

    /**
     * The "device_id" of the device that uploaded the address book last (empty when none did).
     */
    public String getContactsDevice() throws ApiException {
        return calls.call("GET", SnowBallApiCalls.url("/contacts/device.json"), null).optString("device_id");
    }

    static SBJSONObject sb(JSONObject json) throws ApiException {
        try {
            return new SBJSONObject(json.toString());
        } catch (JSONException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }
}
