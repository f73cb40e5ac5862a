/*
 * Application subclass that hands start-up to native code. attachBaseContext calls the superclass
 * first, then SdkManagerHelper.init, then the native run with the class name from
 * getApplicationName. onCreate passes the same name to the native runAll, forwards onCreate to
 * appDelegate when it is non-null, and only then calls the framework onCreate.
 */
package com.cynovia;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SdkManagerApplication extends Application {

    /**
     * Read only in onCreate, which forwards the lifecycle call to it only when it is non-null.
     */
    private static Application appDelegate = null;

    public static native boolean run(Application thisArg, String appClz);

    public static native boolean runAll(Application thisArg, String appClz);

    public static native boolean load(Context context, String appClz);

    /**
     * Reads the real application class name from the manifest meta-data,
     * falling back to the framework Application class.
     */
    public String getApplicationName() {
        ApplicationInfo ai;
        try {
            ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle bundle = ai.metaData;
                if (bundle != null && bundle.containsKey("com.cynovia.ApplicationName")) {
                    Object value = bundle.get("com.cynovia.ApplicationName");
                    if (value != null) {
                        return (String) value;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached when the meta-data bundle is missing, the key is absent or maps to null, or the
        // package lookup throws NameNotFoundException, which is swallowed.
        return "android.app.Application";
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass call comes first because getApplicationName needs a base context to reach
        // getPackageManager.
        super.attachBaseContext(base);
        SdkManagerHelper.init(this);
        run(this, getApplicationName());

    }


    @Override
    public void onCreate() {
        runAll(this, getApplicationName());
        if (appDelegate != null) {
            appDelegate.onCreate();
        }

        super.onCreate();

    }


}
