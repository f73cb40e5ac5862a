/*
 * Builds session IDs of the form channel.userId.sessionStart.now from static state. The session
 * start is reset when the GMT+8 day of month changes or when more than two hours have passed since
 * it. It is included only for a logged-in user; otherwise that field is 0.
 */
package com.sollenex.fund.commonlib.statemachine;

import android.content.Context;
import android.text.TextUtils;

import com.rensara.framework.router.RouterFacade;
import com.umeng.analytics.MobclickAgent;
import com.sollenex.fund.commonlib.fundutils.ChannelTagUtils;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.methodProvider.AppService;

import java.util.Calendar;
import java.util.TimeZone;

public class SessionIdGenerator {
    public static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+8");
    /**
     * Starts at 0, so the first buildSessionId sees an expired session and sets it.
     */
    private static long sessionStartTime;

    /**
     * Holds the session start in GMT+8 for the day check; before the first refresh it holds the
     * time the class was loaded.
     */
    private static Calendar calendar = Calendar.getInstance(GMT8);

    public static void refreshSessionStart() {
        sessionStartTime = System.currentTimeMillis();
        calendar.setTimeInMillis(sessionStartTime);
    }

    public static String buildSessionId() {

        AppService fundProvider = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        Context context = null;
        if (fundProvider != null) {
            context = fundProvider.getAppContext();
        }

        // "--" marks an unknown channel or user in the ID.
        String channel = "--";
        if (context != null) {
            channel = ChannelTagUtils.getAppTag();
        }
        String userId = String.valueOf(LoginManager2.getInstance().getUserId());
        if (isNewDay()) {
            refreshSessionStart();
        }
        if (isSessionExpired()) {
            refreshSessionStart();
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "--";
        }
        if (TextUtils.isEmpty(userId)) {
            userId = "--";
        }
        long sid = 0;
        // A logged-out user gets 0 here, so channel abc and user 7 give "abc.7.0." followed by the
        // current millis.
        if (fundProvider != null && fundProvider.isLoggedIn()) {
            sid = sessionStartTime;
        }
        long now = System.currentTimeMillis();
        // A start later than now, which can happen after the clock moves back, is clamped to now
        // and reported to Umeng.
        if (sid > now) {
            sid = now;
            MobclickAgent.onEvent(context, "error_session_id");
        }
        return String.format("%s.%s.%s.%s", channel, userId, String.valueOf(sid), now);
    }

    private static boolean isNewDay() {
        Calendar calendar = Calendar.getInstance(GMT8);
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Only the day of month is compared, so the 5th of one month matches the 5th of the next;
        // the two-hour timeout still resets such a session.
        int newDay = calendar.get(Calendar.DAY_OF_MONTH);
        int oldDay = SessionIdGenerator.calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.DAY_OF_MONTH 返回当月中的日期
        return newDay != oldDay;
    }

    private static boolean isSessionExpired() {
        // Two hours is 7,200,000 ms.
        long sessionTimeout = 2 * 60 * 60 * 1000L;
        return System.currentTimeMillis() - sessionStartTime > sessionTimeout;
    }
}
