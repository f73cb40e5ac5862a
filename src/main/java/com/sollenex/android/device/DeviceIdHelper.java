/*
 * Supplies the device id from an id stored in SnowballPrefs under a fixed key, with NetworkUtil as
 * the fallback. Reset makes the same choice as lookup, so it clears whichever source getDeviceId
 * would read.
 */
package com.sollenex.android.device;

import android.text.TextUtils;

import com.rensara.framework.AppContext;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.gear.common.shareid.ShareIdHelper;

public class DeviceIdHelper {
    private static final String DEVICE_ID_KEY = "new_device_id_v3";

    public DeviceIdHelper() {
    }

    public static String getShareId() {
        return ShareIdHelper.getDeviceId();
    }

    private static String readStoredDeviceId() {
        // A missing key reads as the empty default, which sends both callers to the NetworkUtil
        // path.
        return SnowballPrefs.getString(AppContext.application, DEVICE_ID_KEY, "");
    }

    // Prefers the stored id and falls back to the one from NetworkUtil.
    public static String getDeviceId() {
        String deviceId = readStoredDeviceId();
        if(!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            String mid = NetworkUtil.getDeviceId();
            return mid;
        }
    }

    public static void resetDeviceId() {
        String deviceId = readStoredDeviceId();
        if(!TextUtils.isEmpty(deviceId)) {
            // Once removed, the stored id reads empty, so the next getDeviceId call falls through
            // to NetworkUtil.
            SnowballPrefs.getInstance().remove(DEVICE_ID_KEY);
        } else {
            NetworkUtil.resetDeviceId();
        }
    }
}
