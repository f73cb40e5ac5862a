package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * A person in the strip of specially followed people above the follow feed: the user, whether
 * their newest posts were read and whether they are live now.
 */
public class FollowPersonBean {

    private User user;
    @SerializedName("is_read")
    private boolean isRead;
    @SerializedName("is_live_on")
    private boolean isLiveOn;
    /** The live room the person is in when isLiveOn (its liveUrl opens it). */
    @SerializedName("live_info")
    private RoadShowFetchData liveInfo;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isLiveOn() {
        return isLiveOn;
    }

    public void setLiveOn(boolean liveOn) {
        isLiveOn = liveOn;
    }

    public RoadShowFetchData getLiveInfo() {
        return liveInfo;
    }
}
