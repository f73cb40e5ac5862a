/*
 * Converts an ArrayList of UserVerifiedType to and from JSON array text, building a default Gson
 * on each call instead of using GsonProvider; null input returns null.
 */
package com.sollenex.android.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.community.model.UserVerifiedType;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserVerifiedTypeListConverter {
    public ArrayList<UserVerifiedType> fromJson13(String json) {
        if (json == null) {
            return null;
        }
        // The TypeToken carries the element type, so each entry is parsed as a UserVerifiedType
        // instead of a generic map.
        Type listType = new TypeToken<ArrayList<UserVerifiedType>>() {}.getType();
        Gson gson = new Gson();
        ArrayList<UserVerifiedType> verifiedTypes = gson.fromJson(json, listType);
        return verifiedTypes;
    }
    public String toJson13(ArrayList<UserVerifiedType> userVerifiedTypes) {
        if(userVerifiedTypes == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson(userVerifiedTypes);
        return json;
    }
}
