package com.sollenex.android.common.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The settings of the picker's own camera screen, handed on unread from the picker to its grid
 * (the camera screen itself stands nowhere in the tree; the grid uses the system camera).
 */
public class CameraSetting implements Parcelable {

    public CameraSetting() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CameraSetting> CREATOR = new Creator<CameraSetting>() {
        @Override
        public CameraSetting createFromParcel(Parcel source) {
            return new CameraSetting();
        }

        @Override
        public CameraSetting[] newArray(int size) {
            return new CameraSetting[size];
        }
    };
}
