package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An industry by which users are recommended.
 */
public class IndustryOfUser {

    @Expose
    private int id;
    @Expose
    private String name;

    public IndustryOfUser() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
