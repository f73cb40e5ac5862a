/*
 * Gson-mapped wrapper around the items list of BonusBean rows, reached through getBonus and
 * setBonus; each row holds two nullable Long values, datedivpy and dertsdiv, and a divdstep
 * string.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HKF10Dividend {
    @Expose
    private List<BonusBean> items;

    public List<BonusBean> getBonus() {
        return items;
    }

    public void setBonus(List<BonusBean> items) {
        this.items = items;
    }

    public static class BonusBean {
        /**
         * Boxed Long, null when absent.
         */
        @Expose
        private Long datedivpy;
        @Expose
        private Long dertsdiv;
        // 分红结构  e.g.: 0.60HKD
        @Expose
        private String divdstep;

        public Long getDatedivpy() {
            return datedivpy;
        }

        public void setDatedivpy(Long datedivpy) {
            this.datedivpy = datedivpy;
        }

        public String getDivdstep() {
            return divdstep;
        }

        public void setDivdstep(String divdstep) {
            this.divdstep = divdstep;
        }

        public Long getDertsdiv() {
            return dertsdiv;
        }

        public void setDertsdiv(Long dertsdiv) {
            this.dertsdiv = dertsdiv;
        }
    }
}
