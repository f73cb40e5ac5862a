/*
 * Converts a User.Gender to and from JSON with a default Gson built on each call, not the
 * GsonProvider one; null input returns null.
 */
package com.sollenex.android.converter;

import com.google.gson.Gson;
import com.sollenex.android.community.model.User;

public class GenderConverter {

    public User.Gender fromJson2(String json) {
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, User.Gender.class);
    }
    public String toJson2(User.Gender gender) {
        if(gender == null) {
            return null;
        }
        return new Gson().toJson(gender);
    }
}
