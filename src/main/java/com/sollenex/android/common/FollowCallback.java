/*
 * Callback interface with four notifications: ready, an error carrying a type string, a boolean
 * result, and finish.
 */
package com.sollenex.android.common;

public interface FollowCallback {
    void onReady();

    void onError(String type);

    void onResult(boolean liveExpert);

    void onFinish();


}
