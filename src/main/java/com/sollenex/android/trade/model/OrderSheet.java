package com.sollenex.android.trade.model;

/**
 * The reply to a placed order: the broker's order id and the app's own order id (xoid).
 */
public class OrderSheet {
    private String orderId;
    private String xoid;

    public String getOrderId() {
        return orderId;
    }

    public String getXoid() {
        return xoid;
    }
}
