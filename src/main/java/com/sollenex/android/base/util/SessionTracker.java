/*
 * Builds a session identifier from the login token, the token time, the session start and the
 * current time. The session start is restarted when the day changes, when more than two hours have
 * passed since it began, or when the app returns after more than two minutes in the background.
 * All state is static and shared across callers. onForegroundChanged must be told of every
 * background and foreground switch for the background rule to apply.
 */
package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.util.StockUtils;

import java.util.Calendar;

public class SessionTracker {
    /**
     * Starts at 0 unless resetSession runs first, so the first buildSessionId sees the session as
     * expired and resets it.
     */
    private static long sessionStartMillis;
    private static Calendar dayCalendar = Calendar.getInstance(StockUtils.TIME_ZONE);

    //maximum time in background before the session is reset, in milliseconds
    private static final long MAX_Millis_BETWEEN_FETCHES = 2 * 60 * 1000L;

    private static long pauseMillis;

    public static void resetSession() {
        sessionStartMillis = System.currentTimeMillis();
        dayCalendar.setTimeInMillis(sessionStartMillis);
    }

    /**
     * Output is token.tokenTime.start.now, with "--" in place of an empty token: token abc, time
     * 77, start 1000 and now 5000 give abc.77.1000.5000. Start is 0 when launcher session time is
     * disabled. If the start is later than now, the error is reported and the start is clamped to
     * now.
     */
    public static String buildSessionId() {
        String tokenDateTime = String.valueOf(AccountSession.getInstance().getTokenTime());
        String token = FoundationConfig.getInstance().getToken();
        if (isNewDay()) {
            resetSession();
        }
        if (isSessionExpired()) {
            resetSession();
        }
        if (TextUtils.isEmpty(token)) {
            token = "--";
        }
        if (TextUtils.isEmpty(tokenDateTime)) {
            tokenDateTime = "--";
        }
        long startMillis = AppEngine.getInstance().isLauncherSessionTimeEnabled() ? sessionStartMillis : 0;
        long currentTime = System.currentTimeMillis();
        if (startMillis > currentTime) {
            MobclickAgent.reportError(AppEngine.getInstance().getContext(), "error_session_id");
            startMillis = currentTime;
        }
        return String.format("%s.%s.%s.%s", token, tokenDateTime, String.valueOf(startMillis), currentTime);
    }

    public static void onForegroundChanged(boolean foreground) {
        // pauseMillis stays 0 until the first background switch, so a foreground call before any
        // pause sees a large delay and resets the session.
        if (!foreground) {
            pauseMillis = System.currentTimeMillis();
            return;
        }

        long fetchDelay = System.currentTimeMillis() - pauseMillis;

        if (fetchDelay > MAX_Millis_BETWEEN_FETCHES) {
            resetSession();
            return;
        }
    }

    private static boolean isNewDay() {
        // Only the day of month is compared, in the StockUtils time zone, against the day of the
        // last reset.
        Calendar newCal = Calendar.getInstance(StockUtils.TIME_ZONE);
        newCal.setTimeInMillis(System.currentTimeMillis());
        if (newCal.get(Calendar.DAY_OF_MONTH) != dayCalendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    private static boolean isSessionExpired() {
        long fetchDelay = System.currentTimeMillis() - sessionStartMillis;
        // 2 hours
        if (fetchDelay > 7200000L) {
            return true;
        }
        return false;
    }
}
