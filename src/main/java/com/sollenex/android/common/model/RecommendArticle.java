package com.sollenex.android.common.model;

import com.google.gson.annotations.SerializedName;
import com.sollenex.android.community.model.User;

/**
 * A recommended article (a long status) of the recommend lists (list type 1003): its title, or
 * its description when the title is empty, its author and reply count; a tap opens the status.
 */
public class RecommendArticle {

    @SerializedName("id")
    private long statusId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("user")
    private User user;
    @SerializedName("reply_count")
    private int replyCount;

    public long getStatusId() {
        return statusId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public User getUser() {
        return user;
    }

    public int getReplyCount() {
        return replyCount;
    }
}
