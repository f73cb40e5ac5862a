/*
 * Static device-identity lookups. In the code shown, each of the three methods returns null, so
 * callers must handle null.
 */
package com.android.dazhihui.http;

import android.content.Context;

public class DeviceInfo {
    public static String getImei(Context context){
        return null;
    }

    public static String getMacAddress(Context context){
        return null;
    }
    public static String getDeviceId(){
        return null;
    }
}
