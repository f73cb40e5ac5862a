/*
 * Holds one dated row of holder and trade figures as public fields; each Double stays null when
 * its key is missing.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class F10USHoldBean {


    @Expose
    public String chg_date;

    @Expose
    public Double holder_num;

    @Expose
    public Double net_trade_vol;//净买入股票

    @Expose
    public Double org_postion_calc;

    @Expose
    public Double price;
}
