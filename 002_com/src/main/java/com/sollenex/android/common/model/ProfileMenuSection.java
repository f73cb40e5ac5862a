package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A titled group of the "me" page menu.
 */
public class ProfileMenuSection {

    @Expose
    private String section;
    @Expose
    private List<ProfileMenuItem> list;

    public String getSection() {
        return section;
    }

    public List<ProfileMenuItem> getList() {
        return list;
    }
}
