/*
 * Holds one follow group as a plain bean: its id, its name, the owning user's id, a sort value and
 * a member count. Like the other models, it is a SnowBallType, the type that a Group of parsed
 * items holds.
 */
package com.sollenex.android.model;

/**
 * A group the user sorts the people they follow into.
 */
public class UserGroup implements SnowBallType {
    /**
     * Every field starts at 0 or null until its setter is called.
     */
    private long groupId;
    private String name;
    private long userId;
    private int orderId;
    private int memberCount;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }


}
