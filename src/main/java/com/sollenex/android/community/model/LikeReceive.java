package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.Date;

/**
 * A like one received, on a status (type STATUS) or a comment, with the user who liked it.
 */
public class LikeReceive {

    @Expose
    private long id;
    @Expose
    private String type;
    @Expose
    private User user;
    @Expose
    private Status status;
    @Expose
    private Comment comment;
    @Expose
    @SerializedName("created_at")
    private Date createdAt;

    public LikeReceive() {
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public Status getStatus() {
        return status;
    }

    public Comment getComment() {
        return comment;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

}
