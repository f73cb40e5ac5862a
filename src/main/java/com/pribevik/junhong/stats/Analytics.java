/*
 * Static event-tracking entry points taking a Context and an event id, one with a parameter map.
 */
package com.pribevik.junhong.stats;

import android.content.Context;

import java.util.Map;

public class Analytics {

    public static void track(final Context context, final String eventId) {

    }

    public static void trackWithParams(final Context context, final String eventId, final Map<String, Object> params) {

    }

}
