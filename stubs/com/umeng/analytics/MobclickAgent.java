// Stand-in for Umeng analytics' MobclickAgent (page tracking): the served 7.5.4 jar needs Umeng's
// common SDK, whose classes fail bytecode verification here. Called members only; nothing is sent.
package com.umeng.analytics;

public class MobclickAgent {
    private static String currentPage;

    /** Analytics start (SplashLoadTask): the app key and channel; nothing is sent. */
    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    /** Off: the app reports its pages itself (onPageStart/onPageEnd). */
    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(android.content.Context context, String appKey, String channelId) {
        }
    }

    public static void onPageStart(String page) {
        currentPage = page;
    }

    public static void onPageEnd(String page) {
        if (page != null && page.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static void onResume(android.content.Context context) {
    }

    public static void onPause(android.content.Context context) {
    }

    public static void onEvent(android.content.Context context, String eventId) {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void reportError(android.content.Context context, String error) {
    }
}
