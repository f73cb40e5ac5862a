package com.sollenex.fund.commonlib.fundutils;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.methodProvider.AppService;

/**
 * The channel the APK was published on, read once from the APK and kept.
 */
public class ApkChannelUtils {
    /** Channel of an APK that carries none. */
    static final String DEFAULT_CHANNEL = "exampleapp";

    private static String cachedChannel;

    public static String getDefaultChannel() {
        return DEFAULT_CHANNEL;
    }

    /** The APK's channel, or the default channel when the APK carries none or the app is not up yet. */
    public static synchronized String getCachedChannel() {
        if (cachedChannel == null) {
            AppService service = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
            Context context = service != null ? service.getAppContext() : null;
            String channel = context != null ? WalleChannelReader.getChannel(context) : null;
            if (channel == null || channel.isEmpty()) {
                return getDefaultChannel();
            }
            cachedChannel = channel;
        }
        return cachedChannel;
    }
}
