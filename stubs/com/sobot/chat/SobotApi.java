// Stand-in for the Sobot customer-service SDK (com.sobot.chat), which no registry serves. Called
// members only: there is no service to set up here.
package com.sobot.chat;

import android.content.Context;

public class SobotApi {
    public static void initSobotSDK(Context context, String appKey, String partnerId) {
    }
}
