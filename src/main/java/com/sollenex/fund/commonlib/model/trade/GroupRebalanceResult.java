/*
 * Result of a group rebalance as returned in JSON. It holds the account and group, status texts,
 * flags for buying again and for whether rebalancing is still needed, a result flag with a
 * message, and a TradeInfo block of titled left/right rows. All three classes are Parcelable, and
 * each pairs a protected Parcel constructor with a writeToParcel that must handle the same fields
 * in the same order. Nested parts use their own CREATOR: TradeInfo goes through
 * writeParcelable/readParcelable, and its Items go through writeTypedList/createTypedArrayList.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupRebalanceResult implements Parcelable {

    @SerializedName("uid")
    public int uid;

    @SerializedName("type")
    public String type;

    @SerializedName("type_desc")
    public String typeDesc;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;

    @SerializedName("status_desc")
    public String statusDesc;

    @SerializedName("desc")
    public String desc;

    @SerializedName("buy_again")
    public boolean buyAgain;

    /**
     * A titled list of rows, where each Items row has left and right texts, an int status and a
     * description.
     */
    public static class TradeInfo implements Parcelable {
        @SerializedName("title")
        public String title;

        @SerializedName("items")
        public List<Items> items;
        public static class Items implements Parcelable {

            @SerializedName("left")
            public String left;

            @SerializedName("right")
            public String right;

            @SerializedName("status")
            public int status;

            @SerializedName("desc")
            public String desc;

            /**
             * Reads left, right, status and desc in the same order writeToParcel writes them.
             */
            protected Items(Parcel in) {
                left = in.readString();
                right = in.readString();
                status = in.readInt();
                desc = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(left);
                dest.writeString(right);
                dest.writeInt(status);
                dest.writeString(desc);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Called by TradeInfo's createTypedArrayList to build each row.
             */
            public static final Creator<Items> CREATOR = new Creator<Items>() {
                @Override
                public Items createFromParcel(Parcel in) {
                    return new Items(in);
                }

                @Override
                public Items[] newArray(int size) {
                    return new Items[size];
                }
            };
        }

        protected TradeInfo(Parcel in) {
            title = in.readString();
            // createTypedArrayList uses Items.CREATOR directly, so no class names are stored; a
            // null list written by writeTypedList reads back as null.
            items = in.createTypedArrayList(Items.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(items);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TradeInfo> CREATOR = new Creator<TradeInfo>() {
            @Override
            public TradeInfo createFromParcel(Parcel in) {
                return new TradeInfo(in);
            }

            @Override
            public TradeInfo[] newArray(int size) {
                return new TradeInfo[size];
            }
        };
    }

    @SerializedName("trade_info")
    public TradeInfo tradeInfo;

    @SerializedName("need_rebalance")
    public boolean needRebalance;

    @SerializedName("result")
    public boolean result;

    @SerializedName("msg")
    public String msg;

    @SerializedName("status")
    public String status;

    /**
     * The field order here must match writeToParcel exactly; each boolean is one byte, where
     * nonzero means true.
     */
    protected GroupRebalanceResult(Parcel in) {
        uid = in.readInt();
        type = in.readString();
        typeDesc = in.readString();
        code = in.readString();
        name = in.readString();
        statusDesc = in.readString();
        desc = in.readString();
        buyAgain = in.readByte() != 0;
        // readParcelable uses the class name that writeParcelable stored, and returns null when
        // tradeInfo was written as null.
        tradeInfo = in.readParcelable(TradeInfo.class.getClassLoader());
        needRebalance = in.readByte() != 0;
        result = in.readByte() != 0;
        msg = in.readString();
        status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(type);
        dest.writeString(typeDesc);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(statusDesc);
        dest.writeString(desc);
        dest.writeByte((byte) (buyAgain ? 1 : 0));
        // tradeInfo is written between buyAgain and needRebalance, so the reader must read it at
        // that same point.
        dest.writeParcelable(tradeInfo, flags);
        dest.writeByte((byte) (needRebalance ? 1 : 0));
        dest.writeByte((byte) (result ? 1 : 0));
        dest.writeString(msg);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild results, and arrays of results, from a Parcel.
     */
    public static final Creator<GroupRebalanceResult> CREATOR = new Creator<GroupRebalanceResult>() {
        @Override
        public GroupRebalanceResult createFromParcel(Parcel in) {
            return new GroupRebalanceResult(in);
        }

        @Override
        public GroupRebalanceResult[] newArray(int size) {
            return new GroupRebalanceResult[size];
        }
    };
}
