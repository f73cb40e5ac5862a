package com.sollenex.android.base.h5;

import android.content.Context;

import com.sollenex.gear.common.js.JsBridgeFragment;
import com.sollenex.gear.common.js.SnowballWebCallback;
import com.sollenex.gear.common.js.SnowballWebLauncher;

/**
 * Opens a general (non-trade) H5 page, as a screen or as a fragment; the page container comes
 * from WebViewFactory, which picks it by the url.
 */
public final class H5Opener {

    private H5Opener() {
    }

    public static void open(Context context, String url) {
        build(url).start(context);
    }

    public static JsBridgeFragment createFragment(String url) {
        return build(url).makeFragment();
    }

    private static SnowballWebLauncher build(String url) {
        return SnowballWebLauncher.forUrl(url)
                .setCallback(new SnowballWebCallback())
                .setContainerProvider(WebViewFactory.create(url));
    }
}
