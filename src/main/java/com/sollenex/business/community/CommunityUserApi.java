/*
 * Builds requests for a community user's profile: a lazily created shared instance hands out
 * requests that send the user id as the "id" parameter and decode the reply into a User.
 */
package com.sollenex.business.community;

import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.community.model.User;

import java.util.HashMap;
import java.util.Map;

public class CommunityUserApi {
    private static CommunityUserApi instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CommunityUserApi getInstance() {
        if(instance == null) {
            instance = new CommunityUserApi();
        }
        return instance;
    }

    public  HttpRequest<User> fetchUserById(long userId, ResponseListener<User> listener) {
        Map<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(userId));
        return FoundationConfig.getInstance()
                .getHttpService()
                .request("/user/show", param, listener, new ResponseParser<>(User.class));
    }
}
