package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One receiver of a bonus: the user, the amount got (in cents) and when (epoch ms).
 */
public class BonusReceiver {

    @Expose
    private User user;
    @Expose
    private long amount;
    @Expose
    @SerializedName("created_at")
    private long createdAt;

    public BonusReceiver() {
    }

    public User getUser() {
        return user;
    }

    public long getAmount() {
        return amount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

}
