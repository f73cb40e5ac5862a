/*
 * Names two app variants, each carrying a fixed int code.
 */
package com.sollenex.methodProvider;

public enum APPType {
    XUEQIU(11),
    XUEYING(21);

    private int appValue;

    APPType(int value){
        this.appValue = value;
    }
}
