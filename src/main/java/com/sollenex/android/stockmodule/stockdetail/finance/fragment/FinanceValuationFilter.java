/*
 * Lists the selectable valuation-chart options: three time ranges (N_) and five metrics (V_), each
 * carrying a display label and a type code.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

public enum FinanceValuationFilter {
    N_ONE("近 1 年", "1y"),
    N_FIVE("近 5 年", "5y"),
    N_TOTAL("全部", "all"),
    V_PE("市盈率", "pe_ttm", "市盈率TTM"),
    V_PB("市净率", "pb"),
    V_PS("市销率", "ps"),
    V_PCF("市现率", "pcf"),
    V_MTC("总市值", "market_capital");

    public String str;
    /**
     * Secondary description. It equals the label for every constant except V_PE, which uses its
     * longer TTM form.
     */
    public String des;
    public String type;

    /**
     * The two-argument form copies the label into des.
     */
    FinanceValuationFilter(String label, String type) {
        this.str = label;
        this.des = label;
        this.type = type;
    }

    FinanceValuationFilter(String label, String type, String des) {
        this.str = label;
        this.type = type;
        this.des = des;
    }
}
