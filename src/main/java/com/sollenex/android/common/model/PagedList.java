package com.sollenex.android.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged list as the server returns it: the rows, the page number, the number of
 * pages and the total number of rows.
 */
public class PagedList<T> {

    @SerializedName("list")
    private List<T> list;

    @SerializedName("page")
    private int page;

    @SerializedName("maxPage")
    private int maxPage;

    @SerializedName("count")
    private int totalCount;

    /** The rows; never null. */
    public List<T> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public T get(int index) {
        return getList().get(index);
    }

    public int size() {
        return list == null ? 0 : list.size();
    }

    public int getPage() {
        return page;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
