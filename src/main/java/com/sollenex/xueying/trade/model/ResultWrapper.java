/*
 * Pairs an integer result code with an untyped payload.
 */
package com.sollenex.xueying.trade.model;

public class ResultWrapper {
    private int code;
    /**
     * The one-argument constructor keeps this fresh Object, so the payload is null only when null
     * is passed explicitly.
     */
    private Object payload = new Object();

    public ResultWrapper(int code) {
        this.code = code;
    }

    public ResultWrapper(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }
}
