/*
 * Finishes the host activity when the router marks a URL as a close signal, then still runs the
 * parent controller's URL handling.
 */
package com.sollenex.android.base.h5;

import androidx.annotation.Nullable;

import com.sollenex.android.common.UrlRouter;

public class H5CloseOnUrlPage extends H5PageController {

    public H5CloseOnUrlPage(H5BasePage page) {
        super(page);
    }

    @Override
    public boolean shouldOverrideUrl(@Nullable String url) {
        if (activity != null && UrlRouter.shouldClose(url, activity)) {
            activity.finish();
        }
        return super.shouldOverrideUrl(url);
    }
}
