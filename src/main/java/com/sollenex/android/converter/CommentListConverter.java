/*
 * Converts a list of Comment to and from JSON array text through GsonProvider's Gson, returning
 * null for null input.
 */
package com.sollenex.android.converter;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.community.model.Comment;

import java.util.List;

public class CommentListConverter {
    public List<Comment> fromJson4(String json) {
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken carries the element type, so Gson builds Comment objects instead
        // of generic maps.
        List<Comment> details = GsonProvider.getGson().fromJson(json, new TypeToken<List<Comment>>() {}.getType());
        return details;
    }

    public String toJson4(List<Comment> comments) {
        if(comments == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(comments);
    }
}
