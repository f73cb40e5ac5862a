/*
 * Holds the buy and sell order-book levels as two lists of PanKouDetailBean.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class PanKouDataBean {
    @Expose
    public ArrayList<PanKouDetailBean> buy_list;
    @Expose
    public ArrayList<PanKouDetailBean> sell_list;

    /**
     * Starts both lists empty, so levels can be added without a null check.
     */
    public PanKouDataBean(){
        buy_list = new ArrayList<>();
        sell_list = new ArrayList<>();
    }
}
