package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * A group the user sorts the people they follow into. member tells whether the person the list
 * was asked for is in the group.
 */
public class FriendshipGroup {

    private long id;
    private String name;
    @SerializedName("order_id")
    private int orderId;
    private boolean member;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }
}
