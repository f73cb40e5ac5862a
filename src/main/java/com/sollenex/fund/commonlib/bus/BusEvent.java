package com.sollenex.fund.commonlib.bus;

/**
 * A message that a presenter sends to the page listening on its PresenterManager: a type (such as
 * "PE_HOLDING") and the data that goes with it.
 */
public class BusEvent {
    private final Object type;
    private final Object data;

    public BusEvent(Object type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Object getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
