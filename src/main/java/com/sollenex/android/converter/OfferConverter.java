/*
 * Converts an Offer to and from its JSON text using the shared Gson from GsonProvider, passing
 * null through as null in both directions.
 */
package com.sollenex.android.converter;

import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.business.community.model.Offer;

public class OfferConverter {
    public Offer fromJson8(String json) {
        if (json == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(json, Offer.class);
    }
    public String toJson8(Offer offer) {
        if(offer == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(offer);
    }
}
