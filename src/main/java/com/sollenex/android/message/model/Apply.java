package com.sollenex.android.message.model;

import com.google.gson.annotations.SerializedName;

/**
 * One request to join an IM group, as the group apply list shows it: who asks (name and avatar),
 * for which group, with the message the asker wrote (ApiClient.applyJoinGroup sends it).
 */
public class Apply {
    private long id;
    @SerializedName("screen_name")
    private String screenName;
    @SerializedName("profile_image_url")
    private String profileImageUrl;
    @SerializedName("group_name")
    private String groupName;
    private String message;

    public long getId() {
        return id;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getMessage() {
        return message;
    }
}
