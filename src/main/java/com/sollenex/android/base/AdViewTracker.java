package com.sollenex.android.base;

import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

/**
 * Impressions of promotion ads shown outside the ad engine (the search box banner): each view is
 * reported as event 1100/21 with the promotion id, as the timeline's ad rows report theirs.
 */
public class AdViewTracker {

    private static final AdViewTracker INSTANCE = new AdViewTracker();

    public static AdViewTracker getInstance() {
        return INSTANCE;
    }

    public void trackView(long adId) {
        TrackEvent event = new TrackEvent(1100, 21);
        event.addProperty("promotion_id", String.valueOf(adId));
        EventFacade.report(event);
    }

    /**
     * The pull-down ad of a quote page's refresh header: reported the same way, with the page id.
     */
    public void trackPageAd(String pageId) {
        TrackEvent event = new TrackEvent(1100, 21);
        event.addProperty("page_id", pageId);
        EventFacade.report(event);
    }

    /** A click on such an ad: event 1100/22 with the promotion id, as the timeline's ad rows report theirs. */
    public void trackClick(long adId) {
        TrackEvent event = new TrackEvent(1100, 22);
        event.addProperty("promotion_id", String.valueOf(adId));
        EventFacade.report(event);
    }
}
