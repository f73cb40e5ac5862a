/*
 * Read-only holder of the chart's growth series, with private fields and getters only, so values
 * come only from deserialization.
 */
package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * Growth points of the funds shown in the self-select chart.
 */
public class SelectPicRsp {
    private List<FundNavGrowthBean> fund_nav_growth;

    public List<FundNavGrowthBean> getFund_nav_growth() {
        return fund_nav_growth;
    }

    public static class FundNavGrowthBean {
        /**
         * Both date and gr_nav are kept as the text that was sent, so callers must parse them
         * themselves.
         */
        private String date;
        private String gr_nav;

        public String getDate() {
            return date;
        }

        public String getGr_nav() {
            return gr_nav;
        }
    }
}
