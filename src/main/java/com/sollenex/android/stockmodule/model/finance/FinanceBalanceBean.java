/*
 * Gson target for report data: a currency, an org_type code and a list of per-report entries.
 * There is no @SerializedName here, so each field's own name is the JSON key it reads, and
 * renaming a field silently stops it from being filled. org_type is a primitive int, so a missing
 * key leaves 0, while currency and list stay null.
 */
package com.sollenex.android.stockmodule.model.finance;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FinanceBalanceBean {

    @Expose
    private String currency;
    @Expose
    private int org_type;
    /**
     * Stays null when the JSON omits it, so callers must check for null before iterating.
     */
    @Expose
    private List<ListBean> list;

    public int getOrg_type() {
        return org_type;
    }

    public void setOrg_type(int org_type) {
        this.org_type = org_type;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }


    /**
     * One report period: report_date as a primitive long (0 when absent), a name, and three
     * numeric series. bills_receivable holds Doubles, while currency_funds and
     * tradable_fnncl_assets hold Longs, so those two lists accept only whole numbers from the
     * JSON.
     */
    public static class ListBean {

        @Expose
        private long report_date;
        @Expose
        private String report_name;
        @Expose
        private List<Long> currency_funds;
        @Expose
        private List<Double> bills_receivable;
        @Expose
        private List<Long> tradable_fnncl_assets;

        public long getReport_date() {
            return report_date;
        }

        public void setReport_date(long report_date) {
            this.report_date = report_date;
        }

        public String getReport_name() {
            return report_name;
        }

        public void setReport_name(String report_name) {
            this.report_name = report_name;
        }

        public List<Long> getCurrency_funds() {
            return currency_funds;
        }

        public void setCurrency_funds(List<Long> currency_funds) {
            this.currency_funds = currency_funds;
        }

        public List<Double> getBills_receivable() {
            return bills_receivable;
        }

        public void setBills_receivable(List<Double> bills_receivable) {
            this.bills_receivable = bills_receivable;
        }

        public List<Long> getTradable_fnncl_assets() {
            return tradable_fnncl_assets;
        }

        public void setTradable_fnncl_assets(List<Long> tradable_fnncl_assets) {
            this.tradable_fnncl_assets = tradable_fnncl_assets;
        }

    }
}
