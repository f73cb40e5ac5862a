/*
 * Carries three strings, text, k and v, that can pass between Android components as a Parcelable.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationRsp implements Parcelable {
    public String text;
    public String k;
    public String v;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.k);
        dest.writeString(this.v);
    }

    /**
     * Lets code build an empty instance alongside the Parcel constructor; all three fields start
     * null.
     */
    public NotificationRsp() {
    }

    protected NotificationRsp(Parcel in) {
        this.text = in.readString();
        this.k = in.readString();
        this.v = in.readString();
    }

    public static final Creator<NotificationRsp> CREATOR = new Creator<NotificationRsp>() {
        @Override
        public NotificationRsp createFromParcel(Parcel source) {
            return new NotificationRsp(source);
        }

        @Override
        public NotificationRsp[] newArray(int size) {
            return new NotificationRsp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
