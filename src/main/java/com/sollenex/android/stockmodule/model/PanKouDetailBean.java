/*
 * One order-book level. The boxed number, price and count stay null when absent, alongside an
 * integer list.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class PanKouDetailBean {
    @Expose
    public Integer number;
    @Expose
    public Double price;
    @Expose
    public Long count;
    @Expose
    public ArrayList<Integer> order_list;

    /**
     * order_list starts empty while the boxed fields start null.
     */
    public PanKouDetailBean(){
        order_list = new ArrayList<>();
    }
}
