package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A titled group of the "me" page menu, with the link of its "all" entry (title and url).
 */
public class ProfileMenuSection {

    @Expose
    private String section;
    @Expose
    private List<ProfileMenuItem> list;
    @Expose
    @SerializedName("jump_title")
    private String jumpTitle;
    @Expose
    @SerializedName("jump_url")
    private String jumpUrl;

    public String getSection() {
        return section;
    }

    public List<ProfileMenuItem> getList() {
        return list;
    }

    public String getJumpTitle() {
        return jumpTitle;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
