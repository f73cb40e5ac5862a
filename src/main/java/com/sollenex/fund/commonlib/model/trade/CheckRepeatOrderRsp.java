package com.sollenex.fund.commonlib.model.trade;

/**
 * Whether an order repeats one placed shortly before, with that order's id and type and the
 * message to show.
 */
public class CheckRepeatOrderRsp {
    private boolean repeat;
    private String message;
    private String orderId;
    private String type;

    public boolean getRepeat() {
        return repeat;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getType() {
        return type;
    }
}
