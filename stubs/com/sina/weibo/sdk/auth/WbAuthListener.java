// Stand-in for the Weibo SDK (com.sina.weibo.sdk), whose served AAR needs a native library built
// for Android only. Weibo is not on this device: nothing is registered and no sign-in succeeds.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
