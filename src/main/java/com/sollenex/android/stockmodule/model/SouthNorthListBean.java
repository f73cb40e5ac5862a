/*
 * Gson model of capital-flow rows; each holds the sh, sz and total values from the keys named in
 * @SerializedName, plus a timestamp, all boxed and null when absent.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SouthNorthListBean {
    @SerializedName("items")
    @Expose
    public ArrayList<SouthNorthBean> itemList;

    public static class SouthNorthBean{
        @SerializedName("sh_capital_flow")
        @Expose
        public Double sh_flow;
        @SerializedName("sz_capital_flow")
        @Expose
        public Double sz_flow;
        @SerializedName("total_capital_flow")
        @Expose
        public Double total_flow;
        @Expose
        public Long timestamp;
    }
}
