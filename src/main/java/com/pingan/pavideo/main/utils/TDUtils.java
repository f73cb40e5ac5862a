/*
 * Wraps the TalkingData TCAgent analytics calls in static methods and holds the event names and
 * labels the app reports. Most wrappers read the shared enableTD flag on each call, so turning it
 * off stops later reporting without changing any callers. The two duration helpers turn a length
 * in milliseconds into a one-entry map from range label to range number. That map fits the params
 * argument of the four-argument onEvent.
 */
package com.pingan.pavideo.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tendcloud.tenddata.ysp.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class TDUtils {

    public static final String APP_ID = "YOUR_TALKINGDATA_APP_ID";
    public static final String CHANNEL_ID = "渠道号";
    /**
     * Every wrapper reads this on each call except init(Context) and getDeviceId, which call
     * TCAgent whatever its value.
     */
    public static boolean enableTD = true;

    // 时长区间编号
    public static final int TIME_30S = 1;
    /**
     * Range numbers run from 1 to 6 in ascending order of duration. getCallTime uses all six,
     * while getWaitTime reuses 1 to 5 as plain ordinals for its own shorter ranges, so the names
     * describe only the call-time ranges.
     */
    public static final int TIME_1M = 2;
    public static final int TIME_3M= 3;
    public static final int TIME_5M = 4;
    public static final int TIME_10M = 5;
    public static final int TIME_10M_UP = 6;

    public static final String CALL_OUT = "呼出量";

    public static final String CALL_TIME = "通话时长";
    public static final String CALL_TIME_VOICE = "音频通话时长";
    public static final String CALL_TIME_VIDEO = "视频通话时长";

    public static final String CONNECTED_NUM = "接通次数";
    public static final String CONNECTED_NUM_VOICE = "音频接通次数";
    public static final String CONNECTED_NUM_VIDEO = "视频接通次数";

    public static final String CALL_ONLY_VOICE = "音频呼出";
    public static final String CALL_ONLY_VEDIO = "视频呼出";

    public static final String HANGUP_CAUSE = "挂断原因";
    public static final String HANGUP_INITIATIVE = "主动挂断";
    public static final String HANGUP_PASSIVE = "被动挂断";
    public static final String HANGUP_EXCEPTION = "异常挂断";

    public static final String QUEUE_TIME = "排队";
    public static final String QUEUE_WAIT_TIME = "等待时间";
    public static final String QUEUE_GIVEUP_TIME = "放弃等待时间";

    public static final String STATUS_AUTH_FAILED = "License认证失败";
    public static final String STATUS_FUNC_ERROR = "通话结束异常";

    // SDK 版本
    public static final String SDK_VERSION = "SDK版本";

    // app名称
    public static final String APP_NAME = "App名称";

    //开启麦克风失败
    public static final String START_MIC_ERROR = "开启麦克风失败";
    public static final String START_CAMERA_ERROR = "启动摄像头失败";

    public static void init(Context context) {
        TCAgent.init(context);
    }
    /**
     * Sends the fixed APP_ID together with the caller's device identifier. Unlike the one-argument
     * init, this overload does nothing when enableTD is false.
     */
    public static void init(Context context, String deviceIdentifier) {
        if (enableTD)
            TCAgent.init(context, APP_ID, deviceIdentifier);
    }
    public static void onResume(Activity activity) {
        if (enableTD)
            TCAgent.onResume(activity);
    }

    public static void onResume(Activity activity, String sessionId, String connections) {
        if (enableTD)
            TCAgent.onResume(activity, sessionId, connections);
    }

    public static void onPause(Activity activity) {
        if (enableTD)
            TCAgent.onPause(activity);
    }

    public static void onPageStart(Context context, String pageName) {
        if (enableTD)
            TCAgent.onPageStart(context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        if (enableTD)
            TCAgent.onPageEnd(context, pageName);
    }

    public static void onEvent(Context context, String eventName) {
        if (enableTD)
            TCAgent.onEvent(context, eventName);
    }

    public static void onEvent(Context context, String eventName, String eventLabel) {
        if (enableTD)
            TCAgent.onEvent(context, eventName, eventLabel);
    }

    /**
     * params goes to TCAgent unchanged; getCallTime and getWaitTime build maps of this shape.
     */
    public static void onEvent(Context context, String eventName, String eventLabel, Map<String, Object> params) {
        if (enableTD)
            TCAgent.onEvent(context, eventName, eventLabel, params);
    }

    public static void removeGlobalKV(String key) {
        if (enableTD)
            TCAgent.removeGlobalKV(key);
    }

    public static void setGlobalKV(String key, Object value) {
        if (enableTD)
            TCAgent.setGlobalKV(key, value);
    }

    public static void setReportUncaughtExceptions(boolean enable) {
        if (enableTD)
            TCAgent.setReportUncaughtExceptions(enable);
    }

    public static void onError(Context context, Throwable throwable) {
        if (enableTD)
            TCAgent.onError(context, throwable);
    }

    public static void getDeviceId(Context context) {
        TCAgent.getDeviceId(context);
    }

    /**
     * Asks the application context's PackageManager for this package's ApplicationInfo and returns
     * its label cast to String. The catch only clears applicationInfo, so the label lookup still
     * runs afterwards.
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * time is in milliseconds, and each range includes its lower bound and excludes its upper one,
     * so exactly 30000 falls in 30s~1min. For example, 45000 fails the first test, passes 30000 <=
     * 45000 < 60000, and returns {"30s~1min": 2}.
     */
    public static Map<String, Object> getCallTime(long time) {
        Map<String, Object> params = new HashMap<>();
        String key;
        Integer value;
        if (0 < time && time < 30 * 1000) {
            key = "0~30s";
            value = TIME_30S;
        } else if (30 * 1000 <= time && time < 60 * 1000 ) {
            key = "30s~1min";
            value = TIME_1M;
        } else if (60 * 1000 <= time && time < 3 * 60 * 1000) {
            key = "1~3min";
            value = TIME_3M;
        } else if (3 * 60 * 1000 <= time && time < 5 * 60 * 1000) {
            key = "3~5min";
            value = TIME_5M;
        } else if (5 * 60 * 1000 <= time && time < 10 * 60 * 1000) {
            key = "5~10min";
            value = TIME_10M;
        } else {
            key = "10min以上";
            value = TIME_10M_UP;
        }
        // Each branch sets one key and one value, so the returned map holds exactly one entry.
        params.put(key, value);
        return params;
    }

    /**
     * Works like getCallTime but with finer wait ranges that top out at five minutes. For example,
     * 20000 ms returns {"15~30s": 2}, where 2 is TIME_1M used as the second ordinal.
     */
    public static Map<String, Object> getWaitTime(long time) {
        Map<String, Object> params = new HashMap<>();
        String key;
        Integer value;
        if (0 < time && time < 15 * 1000) {
            key = "0~15s";
            value = TIME_30S;
        } else if (15 * 1000 <= time && time < 30 * 1000 ) {
            key = "15~30s";
            value = TIME_1M;
        } else if (30 * 1000 <= time && time < 60 * 1000) {
            key = "30s~1min";
            value = TIME_3M;
        } else if (60 * 1000 <= time && time < 5 * 60 * 1000) {
            key = "1~5min";
            value = TIME_5M;
        } else {
            key = "5min以上";
            value = TIME_10M;
        }
        params.put(key, value);
        return params;
    }
}
