package com.sollenex.android.base.push;

import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.commonui.theme2.RomUtils;
import com.sollenex.gear.push.common.PushStorage;

/**
 * The push token this device holds, read from the channel PushManager starts on it (Huawei's on
 * Huawei devices, Xiaomi's on the others), and the device id it is registered under.
 */
public class PushTokenHelper {

    public static String getPushToken() {
        return RomUtils.isHuawei() ? PushStorage.getHwToken() : PushStorage.getMiToken();
    }

    /** The device id the app sends with its requests (AppInitializer's token provider). */
    public static String getPushDeviceId() {
        return NetworkUtil.getDeviceId();
    }
}
