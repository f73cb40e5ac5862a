/*
 * Starts another installed app through its package's launch intent and can add one string extra.
 * Both public entry points target the same package, and launchBind adds "page_name" = "bind". If
 * the package is missing or has no launch intent, nothing happens and no error is raised.
 */
package com.sollenex.xueying.trade.token;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class TokenAppLauncher {

    public static void launchBind(Context context) {
        launchApp(context, "com.zalrino.android.token", "page_name", "bind");
    }

    public static void launchToken(Context context) {
        launchApp(context, "com.zalrino.android.token", null, null);
    }

    private static void launchApp(Context context, String packageName, String args, String extra) {
        if(isPackageInstalled(context, packageName)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // The extra is added only when both key and value are non-empty, so launchToken's
                // nulls leave the intent unchanged.
                if(!TextUtils.isEmpty(args) && !TextUtils.isEmpty(extra)) {
                    intent.putExtra(args, extra);
                }
                context.startActivity(intent);
            }
        }
    }

    public static boolean isPackageInstalled(Context context,String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only installation is being checked. The returned info is discarded, and
            // NameNotFoundException becomes false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
