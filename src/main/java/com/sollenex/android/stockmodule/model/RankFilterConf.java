/*
 * Describes ranking filter options: top-level sort models and type models, where each type model
 * carries its own sort models.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class RankFilterConf {
    @Expose
    public OrderModel[] orderModel;

    @Expose
    public TypeModel[] typeModel;

    public static class OrderModel {
        @Expose
        public String name = "";
        @Expose
        public String k = "";
        @Expose
        public boolean df = false;
    }

    /**
     * The strings default to empty and the flag to false, but the orderModel arrays stay null
     * until set or parsed.
     */
    public static class TypeModel {
        @Expose
        public OrderModel[] orderModel;
        @Expose
        public String name = "";
        @Expose
        public String k = "";
        @Expose
        public boolean df = false;
    }
}
