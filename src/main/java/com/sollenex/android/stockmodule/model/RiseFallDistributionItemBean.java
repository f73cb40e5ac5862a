/*
 * One stock in a rise/fall distribution. The numbers are boxed, so missing values are null, while
 * symbol and name default to empty strings.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class RiseFallDistributionItemBean {
    @Expose
    public String symbol = "";
    @Expose
    public String name = "";
    @Expose
    public Double percent;
    @Expose
    public Double current;
    @Expose
    public Double tick_size;
    @Expose
    public Long limit_up_time;
    @Expose
    public Long limit_down_time;
}
