/*
 * Holds one page of followers as a list of users, together with the total and anonymous follower
 * counts and the page position. Callers set the counts through setters, and setPages sets the two
 * page numbers that hasMore compares.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of followers, with the total count, the count of anonymous followers and the page
 * numbers.
 */
public class FollowerUserGroup extends ArrayList<User> {

    @Expose
    private int totalCount;

    @Expose
    @SerializedName("anonymous_count")
    private int anonymousCount;

    @Expose
    private int currentPage;

    @Expose
    private int maxPage;

    public FollowerUserGroup() {
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getAnonymousCount() {
        return anonymousCount;
    }

    public void setAnonymousCount(int anonymousCount) {
        this.anonymousCount = anonymousCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getMaxPage() {
        return maxPage;
    }

    /**
     * Both page numbers are set in one call because hasMore compares them with each other.
     */
    public void setPages(int currentPage, int maxPage) {
        this.currentPage = currentPage;
        this.maxPage = maxPage;
    }

    /** More pages follow this one. */
    public boolean hasMore() {
        // For example, page 2 of 5 gives true and page 5 of 5 gives false; when setPages was never
        // called both are 0, so the result is false.
        return currentPage < maxPage;
    }

}
