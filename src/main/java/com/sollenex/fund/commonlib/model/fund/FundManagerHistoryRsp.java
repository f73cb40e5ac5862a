package com.sollenex.fund.commonlib.model.fund;

import java.util.List;

/**
 * The managers a fund has had, one item per term: the manager's name, the term's length as text,
 * its start and end (epoch milliseconds; an end of 0 means still serving) and the fund's return
 * over the term in percent (null when not sent).
 */
public class FundManagerHistoryRsp {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String name;
        private String cp_term;
        private long post_date;
        private long resi_date;
        private Double cp_rate;

        public String getName() {
            return name;
        }

        public String getCp_term() {
            return cp_term;
        }

        public long getPost_date() {
            return post_date;
        }

        public long getResi_date() {
            return resi_date;
        }

        public Double getCp_rate() {
            return cp_rate;
        }
    }
}
