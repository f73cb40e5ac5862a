package com.sollenex.fund.djbasiclib.model;

/**
 * Reply of a call that only reports whether it was done: {"success": true}.
 */
public class RequestResult {
    public boolean success;

    public boolean isSuccess() {
        return success;
    }
}
