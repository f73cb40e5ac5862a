package com.sollenex.android.community.model;

import java.util.ArrayList;

/**
 * One page of a user's hot statuses about one stock, with the page number and the number of pages.
 */
public class UserHotLabelTimeLine {

    private int currentPage;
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
