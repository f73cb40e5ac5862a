package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * Cash fund (现金宝) limits: the fund code, the buy limit, the realtime sale maximum (-1 for none)
 * and the sale kinds on offer.
 */
public class CashInfo {
    public String fd_code;
    public double buy_limit;
    public double realtime_max = -1;
    public List<SaleInfo> sale_info;

    public static class SaleInfo {
        public boolean is_realtime;
        public double amount;
        public String title;
        public String desc;
        public String highlight;
    }
}
