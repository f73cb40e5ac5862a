/*
 * Converts a list of QuoteCards to and from JSON array text using the shared Gson from
 * GsonProvider; null input returns null.
 */
package com.sollenex.android.converter;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.business.community.model.QuoteCards;

import java.util.List;

public class QuoteCardsListConverter {
    public List<QuoteCards> fromJson11(String json) {
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken supplies the QuoteCards element type, so each array entry is
        // parsed into a typed object.
        return GsonProvider.getGson().fromJson(json, new TypeToken<List<QuoteCards>>() {}.getType());
    }

    public String toJson11(List<QuoteCards> quoteCards) {
        if(quoteCards == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(quoteCards);
    }
}
