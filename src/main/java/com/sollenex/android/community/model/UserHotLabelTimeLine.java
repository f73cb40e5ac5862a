package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One page of a user's hot statuses about one stock, with the page number and the number of pages.
 */
public class UserHotLabelTimeLine {

    @SerializedName("current_page")
    private int currentPage;
    @SerializedName("total_pages")
    private int totalPages;
    private ArrayList<Status> items;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public ArrayList<Status> getItems() {
        return items;
    }
}
