// Stand-in for Xiaomi's MiPush SDK logger switch (com.xiaomi.mipush.sdk.Logger): keeps the app's
// logger and hands it the stand-in's messages.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }
}
