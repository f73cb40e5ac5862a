/*
 * Gson-mapped result of a request: a success flag and a message, which toString prints as
 * RequestResult{message='…', success=…}.
 */
package com.sollenex.business.community.model;

import com.google.gson.annotations.Expose;

/**
 * 请求结果
 */

public class RequestResult2 {

    @Expose
    private boolean success;

    @Expose
    private String message;

    @Override
    public String toString() {
        return "RequestResult{" +
                "message='" + message + '\'' +
                ", success=" + success +
                '}';
    }
}
