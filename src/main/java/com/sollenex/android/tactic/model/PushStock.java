package com.sollenex.android.tactic.model;

import com.google.gson.annotations.SerializedName;

/**
 * A stock named by a tactic push: the price that triggered it, a description and, when the push
 * was also posted, the status id and its comment count.
 */
public class PushStock {
    private String name;
    private String symbol;
    @SerializedName("trigger_price")
    private double triggerPrice;
    private String description;
    @SerializedName("comment_count")
    private int commentCount;
    @SerializedName("status_id")
    private long statusId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getTriggerPrice() {
        return triggerPrice;
    }

    public void setTriggerPrice(double triggerPrice) {
        this.triggerPrice = triggerPrice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }
}
