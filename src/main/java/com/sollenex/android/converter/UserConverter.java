/*
 * Converts a User to and from JSON through the Gson from GsonProvider; null in returns null out
 * without reaching Gson.
 */
package com.sollenex.android.converter;

import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.community.model.User;

public class UserConverter {

    public User fromJson12(String json) {
        if (json == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(json, User.class);
    }

    public String toJson12(User user) {
        if(user == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(user);
    }
}
