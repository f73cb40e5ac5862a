package com.megvii.meglive_sdk.g;

/**
 * Stand-in for the Megvii FaceID liveness SDK (MegLive), under the names the trade H5 code calls:
 * the listener of the preparation step (a() when it starts, a(token, code, message) when it ends;
 * code 1000 is success).
 */
public interface a_2 {
    void a();

    void a(String bizToken, int errorCode, String errorMessage);
}
