/*
 * A mutable box holding one public int counter that starts at zero.
 */
package com.sollenex.android.stockmodule.stockdetail.model;

public class CounterHolder {
    public int value = 0;
}
