/*
 * Serializes a NewCard to JSON and parses it back through GsonProvider's shared Gson; either
 * method returns null when given null, without calling Gson.
 */
package com.sollenex.android.converter;

import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.community.model.NewCard;

public class NewCardConverter {
    public NewCard fromJson7(String json) {
        if (json == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(json, NewCard.class);
    }
    public String toJson7(NewCard newCard) {
        if(newCard == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(newCard);
    }
}
