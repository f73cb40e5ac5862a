package com.sollenex.android.base.h5;

import com.sollenex.gear.common.js.H5Event;

/**
 * Host side of an H5 trade action: sendEvent hands the page's event to the host, onResult reports
 * how the native action ended on that same event (0 success, 1 failure).
 */
public interface H5EventCallback {

    void sendEvent(H5Event event);

    void onResult(H5Event event, int result);
}
