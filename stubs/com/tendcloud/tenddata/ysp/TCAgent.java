// Stand-in for TalkingData's analytics agent (com.tendcloud.tenddata.ysp.TCAgent, not served): only the
// members TDUtils calls; it records and sends nothing, and has no device id.
package com.tendcloud.tenddata.ysp;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Every method here is empty and getDeviceId returns null, whereas TalkingData's agent records and
 * reports events and sessions and returns a device id.
 */
public final class TCAgent {

    private TCAgent() {
    }

    public static void init(Context context) {
    }

    public static void init(Context context, String appId, String deviceIdentifier) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onResume(Activity activity, String sessionId, String connections) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
    }

    public static void removeGlobalKV(String key) {
    }

    public static void setGlobalKV(String key, Object value) {
    }

    public static void setReportUncaughtExceptions(boolean enable) {
    }

    public static void onError(Context context, Throwable throwable) {
    }

    public static String getDeviceId(Context context) {
        return null;
    }
}
