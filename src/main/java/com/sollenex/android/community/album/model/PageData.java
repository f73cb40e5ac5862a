/*
 * Holds one page of a paged list for Gson, with the items under the JSON key data and a
 * has_next_page flag that says whether more pages follow. It has plain getters and setters.
 */
package com.sollenex.android.community.album.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PageData<T> {
    @Expose
    @SerializedName("data")
    private ArrayList<T> list;

    @Expose
    @SerializedName("has_next_page")
    private boolean hasNextPage;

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
}
