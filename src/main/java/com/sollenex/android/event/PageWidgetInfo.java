/*
 * Pair of numeric ids read by Gson from the JSON keys "page" and "component".
 * EventFormatter.fillIds copies them onto a TrackEvent as its page and widget ids.
 */
package com.sollenex.android.event;

import com.google.gson.annotations.SerializedName;

public class PageWidgetInfo {

    @SerializedName("page")
    private int page;

    @SerializedName("component")
    private int component;

    public int getPage() {
        return page;
    }

    public int getComponent() {
        return component;
    }
}
