/*
 * Holds a Gson-parsed list of entries. Each entry has an id, a position name, a type code, a
 * salary with its currency code, and a name.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class USF10CompanyLeaders {
    @Expose
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * This class is static, so Gson can create each entry on its own without an enclosing object.
     */
    public static class ItemsBean {
        @Expose
        private String personal_id;
        @Expose
        private String position_name;
        @Expose
        private String manage_type_code;
        /**
         * salary is a bare number with currency_code stored beside it, and no conversion happens
         * in this class.
         */
        @Expose
        private Double salary;
        @Expose
        private String currency_code;
        @Expose
        private String manager_name;

        public String getPersonal_id() {
            return personal_id;
        }

        public void setPersonal_id(String personal_id) {
            this.personal_id = personal_id;
        }

        /**
         * The accessors carry a _cn suffix but read and write the field position_name. The JSON
         * key Gson fills is therefore position_name, and renaming the field to match the accessors
         * would change which key is read.
         */
        public String getPosition_name_cn() {
            return position_name;
        }

        public void setPosition_name_cn(String position_name) {
            this.position_name = position_name;
        }

        public String getManage_type_code() {
            return manage_type_code;
        }

        public void setManage_type_code(String manage_type_code) {
            this.manage_type_code = manage_type_code;
        }

        public Double getSalary() {
            return salary;
        }

        public void setSalary(Double salary) {
            this.salary = salary;
        }

        public String getCurrency_code() {
            return currency_code;
        }

        public void setCurrency_code(String currency_code) {
            this.currency_code = currency_code;
        }

        public String getManager_name() {
            return manager_name;
        }

        public void setManager_name(String manager_name) {
            this.manager_name = manager_name;
        }
    }
}
