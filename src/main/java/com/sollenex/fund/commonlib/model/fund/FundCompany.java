/*
 * Groups a fund's company name, manager list, rates, date settings and position as public fields.
 * FundTime holds the buy and sale date settings as plain strings.
 */
package com.sollenex.fund.commonlib.model.fund;

import java.util.List;

public class FundCompany {

    public String fund_company;
    public List<FundManager> manager_list;
    public FundRates fund_rates;
    public FundTime fund_date_conf;
    public FundPosition fund_position;

    public static class FundTime {
        public String buy_query_date;
        public String sale_query_date;
        public String all_buy_days;
        public String all_sale_days;
        public String buy_confirm_date;
        public String sale_confirm_date;
        public String id;
        public String fd_code;
    }

}
