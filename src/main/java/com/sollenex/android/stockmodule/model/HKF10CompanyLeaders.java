/*
 * Gson-mapped wrapper around a list of SkholderBean entries, each with a name, a Long idvunic, a
 * psnname_ogdis string and an Integer psnrefc. getSkholder and setSkholder read and write the
 * items field, so the JSON key is items, not skholder.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HKF10CompanyLeaders {
    @Expose
    private List<SkholderBean> items;

    public List<SkholderBean> getSkholder() {
        return items;
    }

    public void setSkholder(List<SkholderBean> items) {
        this.items = items;
    }

    /**
     * Static nested class, so a row can be created without an enclosing HKF10CompanyLeaders.
     */
    public static class SkholderBean {
        @Expose
        // 姓名 the skholder's name
        private String name;
        @Expose
        // 姓名CODE
        private Long idvunic;
        @Expose
        private String psnname_ogdis;
        /**
         * Boxed like idvunic, so both are null when absent.
         */
        @Expose
        private Integer psnrefc;

        public Long getIdvunic() {
            return idvunic;
        }

        public void setIdvunic(Long idvunic) {
            this.idvunic = idvunic;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPsnname_ogdis() {
            return psnname_ogdis;
        }

        public void setPsnname_ogdis(String psnname_ogdis) {
            this.psnname_ogdis = psnname_ogdis;
        }

        public Integer getPsnrefc() {
            return psnrefc;
        }

        public void setPsnrefc(Integer psnrefc) {
            this.psnrefc = psnrefc;
        }
    }
}
