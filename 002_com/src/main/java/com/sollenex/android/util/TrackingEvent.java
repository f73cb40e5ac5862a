package com.sollenex.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user action for the event upload: the page, the action and a label, with the time it
 * happened.
 */
public class TrackingEvent {
    private final String url;
    private final String action;
    private final String label;
    private final long time = System.currentTimeMillis();

    public TrackingEvent(String url, String action, String label) {
        this.url = url;
        this.action = action;
        this.label = label;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("action", action);
            json.put("label", label);
            json.put("time", time);
        } catch (JSONException e) {
            // keys are plain strings: put does not fail
        }
        return json;
    }
}
