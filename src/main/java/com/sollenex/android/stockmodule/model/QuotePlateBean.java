/*
 * One sector entry. Gson fills code, name and type from the ind_ keys, percent stays null when
 * absent, and the strings default to empty.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuotePlateBean {
    @Expose
    @SerializedName("ind_code")
    public String code = "";
    @Expose
    @SerializedName("ind_name")
    public String name = "";
    @Expose
    @SerializedName("ind_type")
    public int type;
    @Expose
    @SerializedName("percent")
    public Double percent;
}
