/*
 * Uses the PackageManager launch intent lookup both to start another installed app and to test
 * whether it is installed. Each method treats a null launch intent as not installed, so a package
 * with no launchable activity also counts as absent.
 */
package com.sollenex.fund.djbasiclib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 启动独立的app工具类
 */
public class AppLauncher {
    static String TAG = "ApkTool";

    /**
     * 启动其他应用
     *
     * @param context     context
     * @param pkgNameApks 需要启动的封包名
     */
    public static void launchApp(Context context, String pkgNameApks) {

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent = packageManager.getLaunchIntentForPackage(pkgNameApks);
        if (intent == null) {
            // With no launch intent nothing starts, and a long toast reports that the app is not
            // installed.
            Toast.makeText(context, "未安装", Toast.LENGTH_LONG).show();
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 判断某个第三方app是否已经安装
     *
     * @param context     context
     * @param pkgNameApks 需要启动的封包名
     */
    public static boolean isAppInstalled(Context context, String pkgNameApks) {

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent = packageManager.getLaunchIntentForPackage(pkgNameApks);
        if (intent == null) {
            return false;
        } else {
            return true;
        }
    }


}
