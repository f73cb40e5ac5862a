/*
 * Gson holder for one indicator's key, title and unit, each starting as an empty string rather
 * than null.
 */
package com.sollenex.android.stockmodule.model.finance;

import com.google.gson.annotations.Expose;

public class FinanceIndicatorBean {
    @Expose
    public String key = "";
    @Expose
    public String title = "";
    @Expose
    public String unit = "";
}
