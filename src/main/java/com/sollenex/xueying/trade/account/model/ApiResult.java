/*
 * Gson model for an API reply with a status flag, a message and a URL, each field marked @Expose
 * so a Gson that only handles exposed fields still reads it.
 */
package com.sollenex.xueying.trade.account.model;

import com.google.gson.annotations.Expose;

public class ApiResult {
    @Expose
    private boolean status;
    @Expose
    private String message;
    @Expose
    private String url;

}
