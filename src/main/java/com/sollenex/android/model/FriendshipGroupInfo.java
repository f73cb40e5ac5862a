package com.sollenex.android.model;

/**
 * A group the user sorts the people they follow into; mIsChecked marks the groups a person is in.
 */
public class FriendshipGroupInfo implements SnowBallType {
    public long mId;
    public String mName;
    public int mOrder_id;
    public boolean mIsChecked;
}
