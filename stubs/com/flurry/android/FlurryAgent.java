// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): the served 12.1.0 lacks
// setUseHttps. Only the members the app calls; it keeps the values and sends nothing.
package com.flurry.android;

public final class FlurryAgent {
    private static String userId;
    private static boolean useHttps;

    private FlurryAgent() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUseHttps(boolean https) {
        useHttps = https;
    }
}
