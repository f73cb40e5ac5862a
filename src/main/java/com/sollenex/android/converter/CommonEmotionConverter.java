/*
 * Turns a CommonEmotion into JSON and back using the Gson from GsonProvider; null in gives null
 * out, so an absent value stays absent both ways.
 */
package com.sollenex.android.converter;

import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.community.model.CommonEmotion;

public class CommonEmotionConverter {
    public CommonEmotion fromJson5(String json) {
        if (json == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(json, CommonEmotion.class);
    }
    public String toJson5(CommonEmotion commonEmotion) {
        if(commonEmotion == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(commonEmotion);
    }
}
