package com.sollenex.xueying.trade.face;

/**
 * Stand-in for the trade module's FaceID client (its calls to Megvii's FaceID service): the
 * answer of one call, the body on success, the HTTP code and body on failure.
 */
public interface FaceIdCallback {
    void onSuccess(String body);

    void onFailure(int httpCode, byte[] responseBody);
}
