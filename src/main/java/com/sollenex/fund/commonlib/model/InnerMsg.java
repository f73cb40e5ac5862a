/*
 * Holds one in-app message and carries it between components as a Parcelable. The parcel
 * constructor must read fields in the exact order writeToParcel writes them; ttype holds the
 * message type, with four TYPE_ constants and a default equal to TYPE_MAIN.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InnerMsg implements Parcelable {
    public String id;
    public String uid;
    public String icon;
    public String title;
    public String description;
    public long created_at;
    public String url;
    /**
     * Starts as an empty string rather than null, and a parcel round trip keeps it empty.
     */
    public String ts = "";
    public String read;
    /**
     * Equal to TYPE_MAIN until something assigns another type.
     */
    public String ttype = "maintain";
    public String order_type;
    public String summary;
    public final static String TYPE_TRADE = "trade";
    public final static String TYPE_NOTIFY = "notify";
    public final static String TYPE_CLOSE = "close";
    public final static String TYPE_MAIN = "maintain";
    public InnerMsg() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(ts);
        dest.writeString(read);
        dest.writeString(ttype);
        dest.writeString(order_type);
        // created_at is written after order_type rather than in declaration order, and the reader
        // reads it as a long at the same step.
        dest.writeLong(created_at);
        dest.writeString(summary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected InnerMsg(Parcel in) {
        id = in.readString();
        uid = in.readString();
        icon = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        ts = in.readString();
        read = in.readString();
        ttype = in.readString();
        order_type = in.readString();
        created_at = in.readLong();
        summary = in.readString();
    }

    public static final Creator<InnerMsg> CREATOR = new Creator<InnerMsg>() {
        @Override
        public InnerMsg createFromParcel(Parcel in) {
            return new InnerMsg(in);
        }

        @Override
        public InnerMsg[] newArray(int size) {
            return new InnerMsg[size];
        }
    };
}
