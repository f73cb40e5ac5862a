/*
 * Forwards page and session tracking to the Umeng MobclickAgent, naming each page by its class
 * name. Activity calls pair a page start or end with the session resume or pause, while fragment
 * calls only mark the page. A resume call opens a page that the matching pause call closes under
 * the same name.
 */
package com.sollenex.gear.common;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟分析统计接口
 */
public class AnalyticsHelper {
    public static void onActivityResume(Activity activity) {
        MobclickAgent.onPageStart(activity.getClass().getName());
        MobclickAgent.onResume(activity);
    }

    public static void onActivityPause(Activity activity) {
        MobclickAgent.onPageEnd(activity.getClass().getName());
        MobclickAgent.onPause(activity);
    }

    public static void logEvent(Context context, String eventID) {
        MobclickAgent.onEvent(context, eventID);
    }

    /**
     * Resolves the string resource first and sends its text as the event id.
     */
    public static void logEventFromResource(Context context, int stringResId) {
        MobclickAgent.onEvent(context, context.getString(stringResId));
    }

    public static void onFragmentPause(Fragment fragmentPage) {
        MobclickAgent.onPageEnd(fragmentPage.getClass().getName());
    }

    public static void onFragmentResume(Fragment fragmentPage) {
        MobclickAgent.onPageStart(fragmentPage.getClass().getName());
    }
}
