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
    private final org.json.JSONArray tags = new org.json.JSONArray();
    private JSONObject params;

    /**
     * A tag that groups the event (e.g. "android_performance").
     */
    public void addTag(String tag) {
        tags.put(tag);
    }

    /**
     * What the action asked for, e.g. a search's query and page.
     */
    public void setParams(JSONObject params) {
        this.params = params;
    }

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
            if (tags.length() > 0) {
                json.put("tags", tags);
            }
            if (params != null) {
                json.put("params", params);
            }
        } catch (JSONException e) {
            // keys are plain strings: put does not fail
        }
        return json;
    }
}
