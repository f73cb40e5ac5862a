package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The users offered for a mention: recent ones and close ones.
 */
public class AutoAddUser {

    @Expose
    private List<User> users;
    @Expose
    @SerializedName("intimacy_users")
    private List<User> intimacyUsers;

    public AutoAddUser() {
    }

    public List<User> getUsers() {
        return users;
    }

    public List<User> getIntimacyUsers() {
        return intimacyUsers;
    }

}
