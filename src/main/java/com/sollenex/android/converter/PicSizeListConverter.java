/*
 * Converts a list of PicSize to and from JSON array text with GsonProvider's Gson, returning null
 * for null input.
 */
package com.sollenex.android.converter;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.business.community.model.PicSize;

import java.util.ArrayList;
import java.util.List;

public class PicSizeListConverter {
    public List<PicSize> fromJson10(String json) {
        if (json == null) {
            return null;
        }
        // Parsing asks Gson for an ArrayList of PicSize, so the list returned is an ArrayList
        // whose elements are PicSize objects, not generic maps.
        List<PicSize> picSizes = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<PicSize>>() {
        }.getType());
        return picSizes;
    }

    public String toJson10(List<PicSize> picSizes) {
        if(picSizes == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(picSizes);
    }
}
