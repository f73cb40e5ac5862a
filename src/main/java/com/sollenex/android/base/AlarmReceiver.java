/*
 * On each broadcast, starts MessageService unless its static isRunning flag is already set, and
 * logs either outcome.
 */
package com.sollenex.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.message.client.MessageService;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // From Android O (API 26) on, the broadcast is ignored and no service is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }

        if (!MessageService.isRunning) {
            LogManager.instance.debug("start message service.");
            // A failure to start the service is logged and swallowed, so onReceive does not throw.
            try {
                context.startService(new Intent(context, MessageService.class));
            } catch (Exception e) {
                LogManager.instance.error(e);
            }
        } else {
            LogManager.instance.info("message service is running.");
        }
    }
}
