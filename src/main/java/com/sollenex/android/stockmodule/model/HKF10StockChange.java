/*
 * Wraps one JSON array under the key "items", each element a SkholderchgBean of boxed fields
 * filled by Gson. The accessors are named getSkholderchg and setSkholderchg, but they read and
 * write the items field, so the JSON key stays "items" whatever the accessor is called.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HKF10StockChange {

    @Expose
    private List<SkholderchgBean> items;

    public List<SkholderchgBean> getSkholderchg() {
        return items;
    }

    public void setSkholderchg(List<SkholderchgBean> items) {
        this.items = items;
    }

    public static class SkholderchgBean {

        /**
         * All seven fields are boxed, so each is null when its key is missing; the Integer and
         * Double values must be null-checked before unboxing to int or double.
         */
        @Expose
        private Long evtdate;
        @Expose
        private Double chg;
        @Expose
        private Integer nturefcintrts;
        @Expose
        private Double pctcshg;
        @Expose
        private Integer identity;
        @Expose
        private Double cshg;
        @Expose
        private String shhname;

        public Long getEvtdate() {
            return evtdate;
        }

        public void setEvtdate(Long evtdate) {
            this.evtdate = evtdate;
        }

        public Double getChg() {
            return chg;
        }

        public void setChg(Double chg) {
            this.chg = chg;
        }

        public Integer getNturefcintrts() {
            return nturefcintrts;
        }

        public void setNturefcintrts(Integer nturefcintrts) {
            this.nturefcintrts = nturefcintrts;
        }

        public Integer getIdentity() {
            return identity;
        }

        public void setIdentity(Integer identity) {
            this.identity = identity;
        }

        public Double getPctcshg() {
            return pctcshg;
        }

        public void setPctcshg(Double pctcshg) {
            this.pctcshg = pctcshg;
        }

        public String getShhname() {
            return shhname;
        }

        public void setShhname(String shhname) {
            this.shhname = shhname;
        }

        public Double getCshg() {
            return cshg;
        }

        public void setCshg(Double cshg) {
            this.cshg = cshg;
        }
    }
}
