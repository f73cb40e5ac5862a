/*
 * Holds one page of results for Gson, with the items under data, a has_next_page flag, and
 * total_count and type as strings. It has the same fields as PageData plus these two extra ones,
 * and every field has a getter and a setter.
 */
package com.sollenex.android.community.album.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedResult<T> {
    @Expose
    @SerializedName("data")
    private ArrayList<T> list;
    @Expose
    @SerializedName("has_next_page")
    private boolean hasNextPage;
    /**
     * total_count is kept as a String, so callers must parse it before doing arithmetic, and it is
     * null when the key is absent.
     */
    @Expose
    @SerializedName("total_count")
    private String total_count;
    @Expose
    @SerializedName("type")
    private String type;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public String getTotalCount() {
        return total_count;
    }

    public void setTotalCount(String total_count) {
        this.total_count = total_count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
