/*
 * Gson holder for profit report data: four top-level values and a list of per-period items, each
 * with three Double series. Reference fields start as empty strings or empty lists, so absent keys
 * do not give null. org_type and report_date are primitives and fall back to 0.
 */
package com.sollenex.android.stockmodule.model.finance;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class FinanceProfitBean {

    @Expose
    public String quote_name = "";
    @Expose
    public int org_type;
    @Expose
    public String currency = "";
    @Expose
    public String last_report_name = "";
    @Expose
    public List<ProfitItemBean> list = new ArrayList<>();

    public static class ProfitItemBean {

        @Expose
        public String report_name = "";
        @Expose
        public long report_date;
        @Expose
        public List<Double> total_revenue = new ArrayList<>();
        @Expose
        public List<Double> net_profit = new ArrayList<>();
        @Expose
        public List<Double> op = new ArrayList<>();
    }
}
