package com.sollenex.xueying.trade.face;

import android.content.Context;

import java.nio.charset.Charset;

/**
 * Stand-in for the trade module's FaceID client, which asks Megvii's FaceID service for a
 * verification token and has it verify the captured face. The service is not reachable here
 * (the app's keys for it are not in the tree): every call fails, so no face is ever verified.
 */
public class FaceIdClient {
    private static final FaceIdClient INSTANCE = new FaceIdClient();

    public static FaceIdClient getInstance() {
        return INSTANCE;
    }

    /** A token for verifying the holder of the ID card (name, number): fails. */
    public void requestBizToken(Context context, String bizId, String name, String idNumber, FaceIdCallback callback) {
        callback.onFailure(0, "FACE_ID_SERVICE_UNAVAILABLE".getBytes(Charset.forName("UTF-8")));
    }

    /** Verifies the captured data against the token: fails. */
    public void verifyLiveness(Context context, String bizId, String token, byte[] data, FaceIdCallback callback) {
        callback.onFailure(0, "FACE_ID_SERVICE_UNAVAILABLE".getBytes(Charset.forName("UTF-8")));
    }
}
