package com.sollenex.android.base;

import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

/**
 * Entry point of the screens for tracking events; every event goes to EventFacade.
 */
public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static void track(TrackEvent event) {
        EventFacade.report(event);
    }

    /**
     * Reports an event with only its page and widget ids.
     */
    public static void track(int pageId, int widgetId) {
        EventFacade.report(new TrackEvent(pageId, widgetId));
    }

    /**
     * Reports a user action on a widget.
     */
    public static void trackAction(int pageId, int widgetId) {
        EventFacade.report(new TrackEvent(pageId, widgetId));
    }

    public void trackEvent(TrackEvent event) {
        track(event);
    }
}
