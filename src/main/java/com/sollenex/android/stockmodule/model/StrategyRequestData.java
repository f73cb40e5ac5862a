package com.sollenex.android.stockmodule.model;

import java.io.Serializable;

/**
 * A choice of a screener option: the text shown for it and the request key and value it sends.
 */
public class StrategyRequestData implements Serializable {

    public String childItem;
    private String requestKey;
    private String requestValue;

    public String getChildItem() {
        return childItem;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public String getRequestValue() {
        return requestValue;
    }
}
