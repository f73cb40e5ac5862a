package com.sollenex.fund.commonlib.fundutils;

import android.util.Pair;

import com.sollenex.android.base.EventTracker;
import com.sollenex.fund.commonlib.model.DJEvent;

/**
 * Tracking of the fund pages: each event is a DJEvent (page id, entity id, the user id) handed to
 * the app's EventTracker.
 */
public class EventUtils {

    public static void trackEvent(int page, int entity) {
        EventTracker.track(new DJEvent(page, entity));
    }

    /** Pairs that are null, or whose key is null, are left out. */
    @SafeVarargs
    public static void trackEventWithProperties(int page, int entity, Pair<String, String>... properties) {
        DJEvent event = new DJEvent(page, entity);
        if (properties != null) {
            for (Pair<String, String> property : properties) {
                if (property != null && property.first != null) {
                    event.addProperty(property.first, property.second);
                }
            }
        }
        EventTracker.track(event);
    }
}
