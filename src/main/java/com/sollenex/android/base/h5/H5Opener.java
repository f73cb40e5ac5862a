package com.sollenex.android.base.h5;

import android.app.Activity;
import android.content.Context;

import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.JsBridgeFragment;
import com.sollenex.gear.common.js.SnowballWebLauncher;
import com.sollenex.xueying.trade.h5.TradeH5Launcher;

/**
 * Opens a general (non-trade) H5 page, as a screen or as a fragment, in the web bridge's page
 * (TradeH5Launcher's), whose handlers answer the page's js calls.
 */
public final class H5Opener {

    private H5Opener() {
    }

    public static void open(Context context, String url) {
        build(url).start(context);
    }

    /** Opens the page for a result: the event's id is the request code, and the page answers it. */
    public static void open(Activity activity, String url, H5Event event) {
        build(url).startForResult(activity, event);
    }

    public static void open(Activity activity, String url, H5Event event, int enterAnim, int exitAnim) {
        build(url).startForResultWithAnimation(activity, event, enterAnim, exitAnim);
    }

    public static JsBridgeFragment createFragment(String url) {
        return build(url).makeFragment();
    }

    private static SnowballWebLauncher build(String url) {
        return TradeH5Launcher.buildPage(url, false);
    }
}
