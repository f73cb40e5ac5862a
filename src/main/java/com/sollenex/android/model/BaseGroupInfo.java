package com.sollenex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group (of stocks or of followed users) as the group editor shows it, with what the user did
 * to it there: added, renamed or deleted. mViewTag ties it to its row in the editor.
 */
public class BaseGroupInfo implements SnowBallType, Parcelable {
    public long mId;
    public String mName;
    public int mOrderId;
    public boolean mIsAdd;
    public boolean mIsUpdate;
    public boolean mIsDelete;
    public String mViewTag;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelFields.write(this, dest);
    }

    public static final Parcelable.Creator<BaseGroupInfo> CREATOR = new Parcelable.Creator<BaseGroupInfo>() {
        @Override
        public BaseGroupInfo createFromParcel(Parcel source) {
            return ParcelFields.read(BaseGroupInfo.class, source);
        }

        @Override
        public BaseGroupInfo[] newArray(int size) {
            return new BaseGroupInfo[size];
        }
    };
}
