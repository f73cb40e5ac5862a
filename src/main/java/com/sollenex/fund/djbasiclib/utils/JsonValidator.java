/*
 * Returns false for empty or null input and for any text the shared Gson cannot read as a JSON
 * object, such as a top-level array or malformed text.
 */
package com.sollenex.fund.djbasiclib.utils;

import com.sollenex.fund.djbasiclib.json.GsonHolder;
import android.text.TextUtils;

import com.google.gson.JsonObject;

public class JsonValidator {

    /**
     * 校验字符串是否是json
     */
    public static boolean isValidJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            GsonHolder.getGson().fromJson(json, JsonObject.class);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
