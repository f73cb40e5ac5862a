/*
 * Holds a success flag and a message for Gson. @Expose keeps both fields when Gson handles only
 * exposed fields, and toString prints them as RequestResult{...}.
 */
package com.sollenex.gear.common.net;

import com.google.gson.annotations.Expose;

public class RequestResult2 {

    @Expose
    private boolean success;

    @Expose
    private String message;


    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "RequestResult{" +
                "message='" + message + '\'' +
                ", success=" + success +
                '}';
    }
}
