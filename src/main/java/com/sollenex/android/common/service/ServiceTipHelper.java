package com.sollenex.android.common.service;

import android.content.Context;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.UrlRouter;

import java.util.Arrays;

/**
 * The tip of the compose screen when a service account is mentioned: the user search hands back
 * "@name"; the service accounts are the names of R.array.service_accounts. Tapping the tip opens
 * the account's page (the site's "/n/name" link).
 */
public class ServiceTipHelper {

    /** Whether mention ("@name") names a service account. */
    public static boolean isTip(String mention) {
        String name = parseTip(mention);
        return !TextUtils.isEmpty(name) && Arrays.asList(AppEngine.getInstance().getAppContext().getResources()
                .getStringArray(R.array.service_accounts)).contains(name);
    }

    /** The account's name in mention, without "@". */
    public static String parseTip(String mention) {
        return mention == null ? null : mention.trim().replaceFirst("^@", "");
    }

    /** Opens the page of the service account named by tip; whether it opened. */
    public static boolean isTipUrl(Context context, String tip) {
        return !TextUtils.isEmpty(tip) && UrlRouter.open("/n/" + tip, context);
    }
}
