package com.mitator.signstandardsdk.http.listener;

import com.mitator.signstandardsdk.http.bean.Token;

/**
 * Told the outcome of TokenMethod.getToken: onSetToken first (to keep the token for its request),
 * then onSuccess; or onError with a code and message.
 */
public interface RequestListener {
    void onSuccess(Token data);

    void onError(int code, String message);

    void onSetToken(Token data);
}
