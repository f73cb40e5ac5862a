package com.sollenex.android.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.util.DebugLog;

/**
 * Opens a link that a status, a comment or a web page inside the app holds: the app's own links
 * through its router (UrlRouter), any other link in the screen that handles its address (a browser
 * for a web address). A link nothing handles is dropped.
 */
public final class SNBLinkJumpHandler {

    private SNBLinkJumpHandler() {
    }

    public static void linksToJump(String url, Context context) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        if (UrlRouter.isSiteUrl(url.trim()) && UrlRouter.route(url.trim(), context)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.e();
        }
    }
}
