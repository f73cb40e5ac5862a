package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 用于获取 持仓页占比
public class HoldingPercentListRsp {

    /**
     * current_page : 请求的页
     * total_pages : 持仓分页总页
     * total_items : 持仓总条数
     * size : 每页条数
     * items : []
     */

    @SerializedName("current_page")
    public int currentPage;
    @SerializedName("total_pages")
    public int totalPages;
    @SerializedName("total_items")
    public int totalItems;
    @SerializedName("size")
    public int size;

    @SerializedName("items")
    public List<Items> items;


    /**
     * Static nested class, so Gson can build items without an enclosing response object.
     */
    public static class Items {
        /**
         * fd_name : string           构成持仓的基金
         * fd_code : string           构成持仓的基金代码
         * type : string
         * type_desc : string         基金类型
         * percent : float          占比
         */

        @SerializedName("fd_name")
        public String fdName;
        @SerializedName("fd_code")
        public String fdCode;
        @SerializedName("type")
        public String type;
        @SerializedName("type_desc")
        public String typeDesc;
        @SerializedName("percent")
        public double percent;
    }
}
