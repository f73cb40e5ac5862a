package com.sollenex.android.publictimeline.core;

import android.content.Context;

import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.classes.BaseFragment;

/**
 * Base of the public timeline pages: an app fragment (alive while its view stands, so request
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
}
