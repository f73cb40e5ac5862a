/*
 * Schedules a repeating wake-up alarm that broadcasts the com.sollenex.android.action.ALARM
 * action, first about five seconds after this broadcast arrives and then roughly every fifteen
 * minutes.
 */
package com.sollenex.android.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.rensara.framework.log.debug.LogManager;

public class OnBootReceiver extends BroadcastReceiver {

    private static final long MINUTE = 60 * 1000;

    /**
     * 15 × 60,000 ms = 900,000 ms between firings.
     */
    private static final long MINUTE15 = 15 * MINUTE;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.instance.debug("setup Alarm.");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("com.sollenex.android.action.ALARM");
        // Request code 0 and an equal intent give the same PendingIntent on every call, so
        // scheduling again replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        long firstAlarm = SystemClock.elapsedRealtime() + 5000;
        // Inexact, so the system may shift or batch each firing. Elapsed realtime keeps counting
        // through sleep, and the wakeup type wakes the device.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstAlarm, MINUTE15, pi);
    }
}
