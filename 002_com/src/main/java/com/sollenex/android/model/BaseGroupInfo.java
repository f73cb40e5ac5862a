package com.sollenex.android.model;

/**
 * A group (of stocks or of followed users) as the group editor shows it, with what the user did
 * to it there: added, renamed or deleted. mViewTag ties it to its row in the editor.
 */
public class BaseGroupInfo implements SnowBallType {
    public long mId;
    public String mName;
    public int mOrderId;
    public boolean mIsAdd;
    public boolean mIsUpdate;
    public boolean mIsDelete;
    public String mViewTag;
}
