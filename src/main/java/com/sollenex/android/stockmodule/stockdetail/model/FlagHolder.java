/*
 * An immutable boolean wrapper; IncludingButtonGuideActivity posts it on EventBus, with false for
 * the setting path and true for cancel.
 */
package com.sollenex.android.stockmodule.stockdetail.model;

public class FlagHolder {

    private boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
