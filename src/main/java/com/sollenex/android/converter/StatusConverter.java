/*
 * Converts a Status to and from JSON with the shared Gson from GsonProvider; a null argument
 * returns null at once.
 */
package com.sollenex.android.converter;

import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.community.model.Status;

public class StatusConverter {
    public Status fromJson6(String json) {
        if (json == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(json, Status.class);
    }
    public String toJson6(Status status) {
        if(status == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(status);
    }
}
