package com.sollenex.android.community.model;

import java.util.ArrayList;

/**
 * One page of a user's timeline, with the page number and the number of pages.
 */
public class UserTimeline {

    private int page;
    private int maxPage;
    private ArrayList<Status> statuses;

    public int getPage() {
        return page;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public ArrayList<Status> getStatuses() {
        return statuses;
    }
}
