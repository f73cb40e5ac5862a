package com.sollenex.android.community.model;

import java.util.ArrayList;

/**
 * What the viewer and a profile's user have in common: type 1 lists people both follow (users),
 * type 2 is a plain description.
 */
public class UserProfileCommonAttention {

    private int type;
    private String desc;
    private ArrayList<User> users;

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
