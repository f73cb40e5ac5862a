/*
 * Holds a rebalance adjustment result for one plan as Gson parses it: a plan code and name, a
 * trade date text, an integer status, a description and an Info with two lists of RebalanceItem
 * entries. All three classes are Parcelable through typed Parcel calls that write raw values with
 * no type tags. Each constructor must therefore read the same types, in the same order, as the
 * matching writeToParcel. The outer object nests Info through writeParcelable, and Info nests its
 * items through typed lists built with RebalanceItem.CREATOR.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigGroupAdjustData implements Parcelable {

    /**
     * These are the values expected in status. The field is a plain int, so Gson stores any other
     * number without complaint, and a missing key leaves 0, the same as STATUS_NORMAL.
     */
    public static final int STATUS_NOT_LOGIN = -1;
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_NO_HOLDING = 1;
    public static final int STATUS_HAS_HOLDING_HAS_ON_WAY_TRADE = 2;
    public static final int STATUS_NO_NEED_REBALANCE = 3;

    @SerializedName("plan_code")
    public String planCode;
    @SerializedName("plan_name")
    public String planName;

    @SerializedName("trade_date_desc")
    public String tradeDateDesc;
    @SerializedName("status")
    public int status;
    @SerializedName("desc")
    public String desc;

    @SerializedName("info")
    public Info info;

    /**
     * Reads the same six values, in the same order, that writeToParcel writes.
     */
    protected ConfigGroupAdjustData(Parcel in) {
        planCode = in.readString();
        planName = in.readString();
        tradeDateDesc = in.readString();
        status = in.readInt();
        desc = in.readString();
        // A null info was written as a null class name and reads back as null. The Info class
        // loader lets readParcelable find Info.CREATOR.
        info = in.readParcelable(Info.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(planCode);
        dest.writeString(planName);
        dest.writeString(tradeDateDesc);
        dest.writeInt(status);
        dest.writeString(desc);
        dest.writeParcelable(info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConfigGroupAdjustData> CREATOR = new Creator<ConfigGroupAdjustData>() {
        @Override
        public ConfigGroupAdjustData createFromParcel(Parcel in) {
            return new ConfigGroupAdjustData(in);
        }

        @Override
        public ConfigGroupAdjustData[] newArray(int size) {
            return new ConfigGroupAdjustData[size];
        }
    };

    public static class Info implements Parcelable {

        @SerializedName("enable_list")
        public List<RebalanceItem> enableList;
        @SerializedName("disable_list")
        public List<RebalanceItem> disableList;

        protected Info(Parcel in) {
            // A null list was written as a -1 count and reads back as null, not as an empty list,
            // unlike the readList path in AllTradeAccount.
            enableList = in.createTypedArrayList(RebalanceItem.CREATOR);
            disableList = in.createTypedArrayList(RebalanceItem.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(enableList);
            dest.writeTypedList(disableList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };


        public static class RebalanceItem implements Parcelable {
            @SerializedName("fd_code")
            public String fdCode;
            @SerializedName("fd_name")
            public String fdName;
            @SerializedName("target_fd_code")
            public String targetFdCode;
            @SerializedName("target_fd_name")
            public String targetFdName;
            /**
             * volume and max are doubles, while min and minHold are ints. A missing JSON key
             * leaves 0 in any of them, and nothing tells that apart from a real 0.
             */
            @SerializedName("volume")
            public double volume;
            @SerializedName("max")
            public double max;
            @SerializedName("min")
            public int min;
            @SerializedName("min_hold")
            public int minHold;
            @SerializedName("desc")
            public String desc;

            /**
             * writeDouble and writeInt store bare bytes, so a change to one field's type or
             * position that is not mirrored in writeToParcel misreads every later field instead of
             * failing.
             */
            protected RebalanceItem(Parcel in) {
                fdCode = in.readString();
                fdName = in.readString();
                targetFdCode = in.readString();
                targetFdName = in.readString();
                volume = in.readDouble();
                max = in.readDouble();
                min = in.readInt();
                minHold = in.readInt();
                desc = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(fdCode);
                dest.writeString(fdName);
                dest.writeString(targetFdCode);
                dest.writeString(targetFdName);
                dest.writeDouble(volume);
                dest.writeDouble(max);
                dest.writeInt(min);
                dest.writeInt(minHold);
                dest.writeString(desc);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<RebalanceItem> CREATOR = new Creator<RebalanceItem>() {
                @Override
                public RebalanceItem createFromParcel(Parcel in) {
                    return new RebalanceItem(in);
                }

                @Override
                public RebalanceItem[] newArray(int size) {
                    return new RebalanceItem[size];
                }
            };
        }
    }
}
