// Stand-in for Umeng's common SDK (UMConfigure), whose served classes fail bytecode verification
// here. Called members only; nothing is set up and nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
