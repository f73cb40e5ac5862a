package com.sollenex.android.converter;

import com.google.gson.Gson;
import com.sollenex.business.community.model.UserVerifyType;

public class UserVerifyTypeConverter {
    /**
     * Each call uses a new default Gson instead of the shared provider, and null maps to null.
     */
    public UserVerifyType fromJson14(String json) {
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, UserVerifyType.class);
    }
    public String toJson14(UserVerifyType userVerifyType) {
        if (userVerifyType == null) {
            return null;
        }
        return new Gson().toJson(userVerifyType);
    }
}
