package com.sollenex.fund.commonlib.fundutils;

/**
 * Tags that tell the server which build of the app is calling.
 */
public class ChannelTagUtils {

    /** Tag of the app build: its publishing channel. */
    public static String getAppTag() {
        return ApkChannelUtils.getCachedChannel();
    }

    /** Name of the publishing channel. */
    public static String getChannelName() {
        return ApkChannelUtils.getCachedChannel();
    }
}
