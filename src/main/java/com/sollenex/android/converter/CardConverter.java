/*
 * Converts a Card to and from a JSON string with the shared Gson from GsonProvider; a null input
 * on either side returns null without reaching Gson.
 */
package com.sollenex.android.converter;

import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.business.community.model.Card;

public class CardConverter {
    public Card fromJson3(String json) {
        if (json == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(json, Card.class);
    }
    public String toJson3(Card card) {
        if(card == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(card);
    }
}
