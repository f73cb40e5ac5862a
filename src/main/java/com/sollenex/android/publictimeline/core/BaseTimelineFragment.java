package com.sollenex.android.publictimeline.core;

import android.content.Context;

import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.classes.BaseFragment;

/**
 * Base of the public timeline and its pages: an app fragment (alive while its view stands, so request
 * callbacks bind to it) that makes the pages' track events and hands out the application
 * context the pages register their broadcast receivers on.
 */
public abstract class BaseTimelineFragment extends BaseFragment {

    /** A track event of this page (feature, label), with the page's session. */
    protected TrackEvent createTrackEvent(int feature, int label) {
        return createPageEvent(feature, label);
    }

    protected Context getAppContext() {
        return requireContext().getApplicationContext();
    }

    /** The page id this page's exposures are reported under. */
    protected int exposurePageId;

    protected void setExposurePageId(int pageId) {
        this.exposurePageId = pageId;
    }

    /** A page holding its own pages (the tabbed host), which refreshes the one shown. */
    public interface Refreshable {
        void refreshCurrentItem();

        void onRefreshRequested();
    }
}
