package com.sollenex.android.account.model;

import com.google.gson.annotations.Expose;

/**
 * Answer of an account call that only reports whether it was done, with the server's message.
 */
public class RequestResult {

    @Expose
    private boolean success;

    @Expose
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
