/*
 * Detail of one group order as returned in JSON. It holds identifiers, type, status and action
 * codes with their display texts, creation and final confirmation times as Long values, confirmed
 * totals and fee. It also holds a list of SubOrderList entries, each grouping ChildOrder items
 * under one action. This class and SubOrderList are both Parcelable: single values go through
 * writeValue/readValue and lists through writeList/readArrayList, so a whole order tree crosses
 * components as one Parcel.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupOrderDetail implements Parcelable{


    @SerializedName("order_id")
    @Expose
    public String orderId;

    /**
     * Long and Double fields here are boxed, so a key missing from the JSON leaves them null
     * rather than 0.
     */
    @SerializedName("uid")
    @Expose
    public Long uid;

    @SerializedName("code")
    @Expose
    public String code;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("ttype")
    @Expose
    public String ttype;

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("action")
    @Expose
    public String action;

    @SerializedName("target_code")
    @Expose
    public String targetCode;

    @SerializedName("target_name")
    @Expose
    public String targetName;

    @SerializedName("status_desc")
    @Expose
    public String statusDesc;

    @SerializedName("action_desc")
    @Expose
    public String actionDesc;

    @SerializedName("value_desc")
    @Expose
    public String valueDesc;

    /**
     * Both time fields stay as raw Long numbers; this class does no date conversion.
     */
    @SerializedName("created_at")
    @Expose
    public Long createdAt;

    @SerializedName("final_confirm_date")
    @Expose
    public Long finalConfirmDate;

    @SerializedName("total_confirm_amount")
    @Expose
    public Double totalConfirmAmount;

    @SerializedName("total_confirm_volume")
    @Expose
    public Double totalConfirmVolume;

    @SerializedName("total_fee")
    @Expose
    public Double totalFee;          // 总交易费用

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("bank_name")
    @Expose
    public String bankName;

    /**
     * Starts null and stays null if the JSON has no such key; a null list is written as such and
     * read back as null.
     */
    @SerializedName("sub_order_list")
    @Expose
    public List<SubOrderList> subOrderList = null;


    public GroupOrderDetail() {
    }

    /**
     * Must read fields in the same order writeToParcel writes them. A mismatch at any point shifts
     * every field after it.
     */
    protected GroupOrderDetail(Parcel in) {
        orderId = (String) in.readValue(String.class.getClassLoader());
        uid = (Long) in.readValue(Long.class.getClassLoader());
        code = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        ttype = (String) in.readValue(String.class.getClassLoader());
        status = (String) in.readValue(String.class.getClassLoader());
        action = (String) in.readValue(String.class.getClassLoader());
        targetCode = (String) in.readValue(String.class.getClassLoader());
        targetName = (String) in.readValue(String.class.getClassLoader());
        statusDesc = (String) in.readValue(String.class.getClassLoader());
        actionDesc = (String) in.readValue(String.class.getClassLoader());
        valueDesc = (String) in.readValue(String.class.getClassLoader());
        createdAt = (Long) in.readValue(Long.class.getClassLoader());
        finalConfirmDate = (Long) in.readValue(Long.class.getClassLoader());
        totalConfirmAmount = (Double) in.readValue(Long.class.getClassLoader());
        totalConfirmVolume = (Double) in.readValue(Long.class.getClassLoader());
        totalFee = (Double) in.readValue(Double.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        bankName = (String) in.readValue(String.class.getClassLoader());
        // writeList stored each SubOrderList as a Parcelable value with its class name.
        // readArrayList finds that class through the given loader and rebuilds each element with
        // its CREATOR.
        subOrderList = in.readArrayList(SubOrderList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(orderId);
        dest.writeValue(uid);
        dest.writeValue(code);
        dest.writeValue(name);
        dest.writeValue(ttype);
        dest.writeValue(status);
        dest.writeValue(action);
        dest.writeValue(targetCode);
        dest.writeValue(targetName);
        dest.writeValue(statusDesc);
        dest.writeValue(actionDesc);
        dest.writeValue(valueDesc);
        dest.writeValue(createdAt);
        dest.writeValue(finalConfirmDate);
        dest.writeValue(totalConfirmAmount);
        dest.writeValue(totalConfirmVolume);
        dest.writeValue(totalFee);
        dest.writeValue(title);
        dest.writeValue(bankName);
        // The list is written last so it lines up with the final readArrayList call in the Parcel
        // constructor.
        dest.writeList(subOrderList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One action group inside an order, holding the action code, its display text and the child
     * orders under it.
     */
    public static class SubOrderList implements Parcelable {


        @SerializedName("action")
        @Expose
        public String action;

        @SerializedName("action_text")
        @Expose
        public String actionText;

        @SerializedName("orders")
        @Expose
        public List<ChildOrder> orders = null;


        public SubOrderList() {
        }

        /**
         * Reads action, actionText, then orders, mirroring writeToParcel; orders come back as an
         * ArrayList, or null if null was written.
         */
        protected SubOrderList(Parcel in) {
            action = (String) in.readValue(String.class.getClassLoader());
            actionText = (String) in.readValue(String.class.getClassLoader());
            orders = in.readArrayList(ChildOrder.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(action);
            dest.writeValue(actionText);
            dest.writeList(orders);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this, through readValue and readArrayList in the outer class, to rebuild
         * SubOrderList entries.
         */
        public static final Creator<SubOrderList> CREATOR = new Creator<SubOrderList>() {
            @Override
            public SubOrderList createFromParcel(Parcel in) {
                return new SubOrderList(in);
            }

            @Override
            public SubOrderList[] newArray(int size) {
                return new SubOrderList[size];
            }
        };

    }

    /**
     * Entry point Android uses to rebuild a GroupOrderDetail from a Parcel.
     */
    public static final Creator<GroupOrderDetail> CREATOR = new Creator<GroupOrderDetail>() {
        @Override
        public GroupOrderDetail createFromParcel(Parcel in) {
            return new GroupOrderDetail(in);
        }

        @Override
        public GroupOrderDetail[] newArray(int size) {
            return new GroupOrderDetail[size];
        }
    };

}
