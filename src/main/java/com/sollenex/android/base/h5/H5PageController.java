package com.sollenex.android.base.h5;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.sollenex.gear.common.js.H5Event;

/**
 * Controller of one H5 page inside its activity: decides on the urls the page loads, keeps the event
 * of the page it opened for a result, and gives the event it was itself opened with (the
 * "extra_event" extra of its activity, the key under which a closing page hands an event back).
 */
public class H5PageController {

    protected final H5BasePage page;
    protected Activity activity;
    private H5Event pendingEvent;

    public H5PageController(H5BasePage page) {
        this.page = page;
        if (page.rootView != null && page.rootView.getContext() instanceof Activity) {
            activity = (Activity) page.rootView.getContext();
        }
    }

    /** Returns true when the url is handled here and the page must not load it. */
    public boolean shouldOverrideUrl(@Nullable String url) {
        return false;
    }

    public void setPendingEvent(H5Event event) {
        pendingEvent = event;
    }

    @Nullable
    public H5Event getParentEvent() {
        return activity == null ? null : (H5Event) activity.getIntent().getParcelableExtra("extra_event");
    }
}
