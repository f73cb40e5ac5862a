package com.sollenex.android.event;

import java.util.HashMap;
import java.util.Map;

/**
 * One tracking event: the page and widget it happened on, the widget's position, and string
 * properties ("attach") that go out with it as JSON.
 */
public class TrackEvent {

    private int pageId;
    private int widgetId;
    private int widgetPosition;
    /**
     * Name of the event; uploaders that keep a name-to-ids table fill the ids from it.
     */
    private String eventKey;
    private Map<String, String> attach = new HashMap<>();

    public TrackEvent(String eventKey) {
        this.eventKey = eventKey;
    }

    public TrackEvent(int pageId, int widgetId) {
        this.pageId = pageId;
        this.widgetId = widgetId;
    }

    public TrackEvent(int pageId, int widgetId, int widgetPosition) {
        this.pageId = pageId;
        this.widgetId = widgetId;
        this.widgetPosition = widgetPosition;
    }

    public TrackEvent addProperty(String key, String value) {
        attach.put(key, value);
        return this;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getWidgetPosition() {
        return widgetPosition;
    }

    public String getEventKey() {
        return eventKey;
    }

    public Map<String, String> getAttach() {
        return attach;
    }

    /**
     * A null map leaves the event with no properties.
     */
    public void setAttach(Map<String, String> attach) {
        this.attach = attach == null ? new HashMap<String, String>() : attach;
    }

    @Override
    public String toString() {
        return "TrackEvent{" + pageId + "," + widgetId + "," + widgetPosition + "," + attach + "}";
    }
}
