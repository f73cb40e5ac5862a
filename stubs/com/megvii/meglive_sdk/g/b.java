package com.megvii.meglive_sdk.g;

/**
 * Stand-in for the Megvii FaceID liveness SDK (MegLive), under the names the trade H5 code calls:
 * the listener of the detection (code 1000 with the captured data is success).
 */
public interface b {
    void a(String bizToken, int errorCode, String errorMessage, String data);
}
