/*
 * Gson model for one page of results. Alternate serialized names let responses that call the same
 * data by different keys fill the same fields. The next_id and next_max_id cursors and the
 * has_next_page flag hold paging state for fetching the following page.
 */
package com.sollenex.android.common.model.parser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedIdList<T> {

    /**
     * Gson accepts "list", "items" or "comments" here; if several appear in one object, the last
     * one read wins.
     */
    @SerializedName(value = "list", alternate = {"items", "comments"})
    @Expose
    private ArrayList<T> list;
    /**
     * "size", "count" or "status_reply_count" all fill this field; a missing key leaves it 0.
     */
    @SerializedName(value = "size",alternate = {"count","status_reply_count"})
    @Expose
    private int size;
    @Expose
    @SerializedName(value = "next_id", alternate = {"nextId"})
    private long nextId;
    @Expose
    @SerializedName(value = "next_max_id", alternate = {"nextMaxId"})
    private long nextMaxId;
    @Expose
    @SerializedName("has_next_page")
    private boolean hasNextPage;
    @Expose
    @SerializedName("comment_tl_count")
    private int commentCount;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * False when has_next_page is absent, since the field keeps Java's default.
     */
    public boolean hasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getNextId() {
        return nextId;
    }
    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public long getNextMaxId() {
        return nextMaxId;
    }

    public void setNextMaxId(int nextMaxId) {
        this.nextMaxId = nextMaxId;
    }
}
