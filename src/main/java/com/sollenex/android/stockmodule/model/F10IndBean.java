/*
 * Serializable pair of a symbol and a boxed type code that may be null.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10IndBean implements Serializable {
    @Expose
    public String symbol;
    @Expose
    public Integer type;
}
