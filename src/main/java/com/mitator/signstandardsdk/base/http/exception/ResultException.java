package com.mitator.signstandardsdk.base.http.exception;

/**
 * A server answer whose code is not 0 (or that could not be read: code -1), with its message.
 */
public class ResultException extends RuntimeException {
    private final int code;

    public ResultException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
