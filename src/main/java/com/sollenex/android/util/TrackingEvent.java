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
    private long userId;
    private String source;
    private int page;
    private int position = -1;
    private String deviceInfo;
    private String extra;
    private String stockSymbol;

    /**
     * The user who acted.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Where in the app the action happened (e.g. "android_portfolio").
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The page of the list the action happened on, and the item's place in it.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setPosition(int position) {
        this.position = position;
    }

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

    /**
     * The device the action happened on (see DeviceUtils.getDeviceInfo).
     */
    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * What the action was on (e.g. a stock's symbol or a status id).
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStockSymbol(String stockSymbol) {
        this.stockSymbol = stockSymbol;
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
            if (userId != 0) {
                json.put("uid", userId);
            }
            if (source != null) {
                json.put("source", source);
            }
            if (page > 0) {
                json.put("page", page);
            }
            if (position >= 0) {
                json.put("position", position);
            }
            if (deviceInfo != null) {
                json.put("device", deviceInfo);
            }
            if (extra != null) {
                json.put("extra", extra);
            }
            if (stockSymbol != null) {
                json.put("symbol", stockSymbol);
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
