/*
 * Converts a list of PaidMention to and from JSON array text through GsonProvider's Gson; null
 * input yields null.
 */
package com.sollenex.android.converter;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.business.community.model.PaidMention;

import java.util.List;

public class PaidMentionListConverter {
    public List<PaidMention> fromJson9(String json) {
        if (json == null) {
            return null;
        }
        // The TypeToken keeps the PaidMention element type, which Gson needs to build typed list
        // entries.
        return GsonProvider.getGson().fromJson(json, new TypeToken<List<PaidMention>>() {}.getType());
    }

    public String toJson9(List<PaidMention> paidMentions) {
        if(paidMentions == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(paidMentions);
    }
}
