/*
 * Carries one hot tag's id and name as Gson reads them; both fields have getters only.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A hot tag of the public timeline.
 */
public class HotTag {

    @Expose
    private long id;
    @Expose
    private String name;

    public HotTag() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
