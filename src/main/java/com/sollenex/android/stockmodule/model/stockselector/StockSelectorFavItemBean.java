/*
 * Holds one entry's id, uid, category, fav_name, ext and FilterBean filters for JSON. The String
 * fields default to "" and filters to an empty list, so keys missing from the JSON leave them
 * non-null.
 */
package com.sollenex.android.stockmodule.model.stockselector;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 选股——接口对应数据结构
 *
 */
public class StockSelectorFavItemBean {

    @SerializedName("id")
    @Expose
    public String id = "";
    @SerializedName("uid")
    @Expose
    public String uid = "";
    @SerializedName("category")
    @Expose
    public String category = "";
    @SerializedName("fav_name")
    @Expose
    public String fav_name = "";
    @SerializedName("ext")
    @Expose
    public String ext = "";
    @SerializedName("filters")
    @Expose
    public ArrayList<FilterBean> filters = new ArrayList<>();

}
