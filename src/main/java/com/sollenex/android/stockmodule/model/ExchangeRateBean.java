/*
 * Gson model for one exchange rate quote; numeric fields are boxed, so a missing key leaves null
 * instead of zero.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * 汇率
 */

public class ExchangeRateBean {
    @Expose public String symbol;
    @Expose public String name;
    @Expose public Double current;
    @Expose public Double chg;
    @Expose public Double percent;
    @Expose public Long timestamp;


}
