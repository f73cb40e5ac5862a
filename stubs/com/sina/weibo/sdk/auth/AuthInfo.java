// Stand-in for the Weibo SDK (com.sina.weibo.sdk), whose served AAR needs a native library built
// for Android only. Weibo is not on this device: nothing is registered and no sign-in succeeds.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
