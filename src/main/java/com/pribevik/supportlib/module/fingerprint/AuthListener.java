/*
 * Authentication outcome contract: cancel, pass or fail, or an error code with or without a
 * message.
 */
package com.pribevik.supportlib.module.fingerprint;

public interface AuthListener {
    void onCancel();
    void onResult(boolean success);
    void onError(int errorCode);
    void onErrorMessage(int errorCode, String msg);
}
