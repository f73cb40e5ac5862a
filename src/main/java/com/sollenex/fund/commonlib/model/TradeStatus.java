/*
 * Carries a product's trade permissions between Android components through Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR builds
 * instances from a Parcel. The public no-argument constructor leaves every field at its default,
 * to be filled in directly.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the user may do with a product now (buy, sell, convert) and the texts of those buttons.
 */
public class TradeStatus implements Parcelable {
    public String name;
    public String type;
    public String sub_type;
    public int fd_status;
    public int risk_level;
    public int convert_status;
    public boolean can_buy;
    public boolean can_sale;
    public boolean can_transform;
    public boolean hide_transform;
    public boolean is_support_hb_convert;
    public String buy_text;
    public String sale_text;
    public String sale_text_new;
    public String buyAction;

    public TradeStatus() {
    }

    /**
     * Reads must match writeToParcel field by field and type by type: adding, removing or
     * reordering a field on only one side shifts every later read and corrupts the object.
     */
    protected TradeStatus(Parcel in) {
        name = in.readString();
        type = in.readString();
        sub_type = in.readString();
        fd_status = in.readInt();
        risk_level = in.readInt();
        convert_status = in.readInt();
        // Each boolean travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte
        // reads back as true.
        can_buy = in.readByte() != 0;
        can_sale = in.readByte() != 0;
        can_transform = in.readByte() != 0;
        hide_transform = in.readByte() != 0;
        is_support_hb_convert = in.readByte() != 0;
        buy_text = in.readString();
        sale_text = in.readString();
        sale_text_new = in.readString();
        buyAction = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(sub_type);
        dest.writeInt(fd_status);
        dest.writeInt(risk_level);
        dest.writeInt(convert_status);
        dest.writeByte((byte) (can_buy ? 1 : 0));
        dest.writeByte((byte) (can_sale ? 1 : 0));
        dest.writeByte((byte) (can_transform ? 1 : 0));
        dest.writeByte((byte) (hide_transform ? 1 : 0));
        dest.writeByte((byte) (is_support_hb_convert ? 1 : 0));
        dest.writeString(buy_text);
        dest.writeString(sale_text);
        dest.writeString(sale_text_new);
        dest.writeString(buyAction);
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this: Android looks up the static CREATOR field by name to rebuild the
     * object or to make an array of it.
     */
    public static final Creator<TradeStatus> CREATOR = new Creator<TradeStatus>() {
        @Override
        public TradeStatus createFromParcel(Parcel in) {
            return new TradeStatus(in);
        }

        @Override
        public TradeStatus[] newArray(int size) {
            return new TradeStatus[size];
        }
    };
}
