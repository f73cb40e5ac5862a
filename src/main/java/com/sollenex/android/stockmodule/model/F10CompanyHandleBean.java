/*
 * Gson model for one holding change by a manager; boxed numbers stay null when absent, and the
 * name defaults to empty.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * 股本变动 董事 监事
 */
public class F10CompanyHandleBean {
    @Expose
    public String manage_name = "";
    @Expose
    public Long chg_date;
    @Expose
    public Long chg_shares_num;
    @Expose
    public Double trans_avg_price;
}
