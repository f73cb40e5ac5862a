/*
 * Holds institutional holding detail from Gson: the latest change date, per-type summary rows, a
 * list of selectable time points, and separate holding lists for funds, others, QFII, all,
 * insurance, brokers and social security.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class F10HoldDetailBean {
    @Expose
    public String chg_date = ""; // 最近一次变动日期
    /**
     * Every list starts empty, so when the class is built through its default constructor a
     * missing JSON key leaves an empty list rather than null; an explicit null in the JSON still
     * replaces it.
     */
    @Expose
    public ArrayList<TypeBean> types = new ArrayList<>(); // 分类列表 机构分类 个数  占流通股比例
    @Expose
    public ArrayList<TimeItem> times = new ArrayList<>(); // 时间选择器
    @Expose
    public ArrayList<DetailItemBean> fund_items = new ArrayList<>();// 基金持仓 顺序
    @Expose
    public ArrayList<DetailItemBean> other_items = new ArrayList<>();// 其他持仓
    @Expose
    public ArrayList<DetailItemBean> qfii_items = new ArrayList<>();// QFII 持仓
    @Expose
    public ArrayList<DetailItemBean> all_items = new ArrayList<>();// 全部持仓
    @Expose
    public ArrayList<DetailItemBean> insurance_items = new ArrayList<>();// 保险持仓
    @Expose
    public ArrayList<DetailItemBean> broker_items = new ArrayList<>();// 券商qs
    @Expose
    public ArrayList<DetailItemBean> social_items = new ArrayList<>();// 全国社保基金 Nsssf

    public static class TypeBean {
        @Expose
        public String org_name = "";
        @Expose
        public long org_cnt;
        @Expose
        public double org_ratio;
        @Expose
        public int org_type;
    }

    /**
     * One row shape serves all seven holding lists; its numeric fields are primitives and decode
     * as 0 when absent.
     */
    public static class DetailItemBean {
        @Expose
        public String org_name_or_fund_name = "";
        @Expose
        public long held_num;
        @Expose
        public int org_type;
        @Expose
        public double to_float_shares_ratio;
    }

    public static class TimeItem {
        @Expose
        public String name;
        @Expose
        public long value;
    }
}
