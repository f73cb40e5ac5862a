package com.sollenex.fund.commonlib.http;

/**
 * A reply that the server answered with an error: {"error_code": 40001, "error_description": "..."}.
 */
public class RspError extends RuntimeException {
    public final int mErrorCode;
    public final String mMessage;

    public RspError(int errorCode, String message) {
        super(errorCode + ": " + message);
        this.mErrorCode = errorCode;
        this.mMessage = message;
    }
}
