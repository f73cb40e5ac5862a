package com.sollenex.fund.commonlib.fundutils;

import android.content.Context;

import com.sollenex.fund.commonlib.http.ApiCallback;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.DeepLink;
import com.sollenex.fund.commonlib.model.DeepLinkResp;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

/**
 * Deferred deep link of a first start: asks the server which link brought this install, keeps the
 * channel it names and opens the page of its url.
 */
public class DeepLinkUtils {

    public static void initDeepLink(final Context context, boolean firstBoot) {
        if (!firstBoot) {
            return;
        }
        FundHttpManager.getInstance().getUserApi().openDeepLink(new DeepLink(), new ApiCallback<DeepLinkResp>() {
            @Override
            public void onSuccess(DeepLinkResp result) {
                if (result == null) {
                    return;
                }
                if (result.channel.isPresent()) {
                    AppPreferences.getInstance().setChannel(result.channel.get());
                }
                if (result.url.isPresent()) {
                    RouteManager.getInstance().openUrlFromContext(context, result.url.get());
                }
            }
        });
    }
}
