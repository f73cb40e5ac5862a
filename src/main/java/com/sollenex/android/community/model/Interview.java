/*
 * Holds one interview's id, title, description, link and interviewed users as Gson reads them; the
 * fields have getters only.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * An interview of the public timeline, with the users interviewed.
 */
public class Interview {

    @Expose
    @SerializedName("id")
    private long interviewId;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String url;
    @Expose
    private List<User> users;

    public Interview() {
    }

    public long getInterviewId() {
        return interviewId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public List<User> getUsers() {
        return users;
    }

}
