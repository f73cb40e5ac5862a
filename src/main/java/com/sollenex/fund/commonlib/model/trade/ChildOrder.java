/*
 * Carries one order record that Gson maps from snake_case JSON keys, and makes it Parcelable. The
 * record covers source and target plan and fund codes and names, display texts, status, timestamps
 * and amounts. All 27 fields are boxed types or String, so a key missing from the JSON leaves
 * null, and writeValue and readValue carry that null across the Parcel. The Parcel constructor and
 * writeToParcel must list the fields in the same order. CREATOR is the entry point the framework
 * uses to call that constructor.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChildOrder implements Parcelable {
    @SerializedName("plan_code")
    @Expose
    public String planCode;
    @SerializedName("plan_name")
    @Expose
    public String planName;
    @SerializedName("fd_code")
    @Expose
    public String fdCode;
    @SerializedName("fd_name")
    @Expose
    public String fdName;
    /**
     * The target_* keys are separate JSON fields that sit beside the plain plan and fund fields;
     * nothing in this class relates the two sets.
     */
    @SerializedName("target_plan_code")
    @Expose
    public String targetPlanCode;
    @SerializedName("target_plan_name")
    @Expose
    public String targetPlanName;
    @SerializedName("target_fd_code")
    @Expose
    public String targetFdCode;
    @SerializedName("target_fd_name")
    @Expose
    public String targetFdName;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("action_desc")
    @Expose
    public String actionDesc;
    @SerializedName("status_desc")
    @Expose
    public String statusDesc;
    @SerializedName("value_text")
    @Expose
    public String valueText;
    @SerializedName("value_desc")
    @Expose
    public String valueDesc;
    @SerializedName("confirm_value_text")
    @Expose
    public String confirmValueText;
    @SerializedName("confirm_value_desc")
    @Expose
    public String confirmValueDesc;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("action")
    @Expose
    public String action;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("ts")
    @Expose
    public Long ts;
    @SerializedName("confirm_ts")
    @Expose
    public Long confirmTs;
    /**
     * amount is a Long while confirmAmount is a Double, so their casts in the Parcel constructor
     * differ and must follow any type change made here.
     */
    @SerializedName("amount")
    @Expose
    public Long amount;
    @SerializedName("volume")
    @Expose
    public Double volume;
    @SerializedName("confirm_amount")
    @Expose
    public Double confirmAmount;
    @SerializedName("confirm_volume")
    @Expose
    public Double confirmVolume;
    @SerializedName("fee")
    @Expose
    public Double fee;
    @SerializedName("order_id")
    @Expose
    public String orderId;
    @SerializedName("sale_query_date_desc")
    @Expose
    public String saleQueryDateDesc;

    /**
     * Each readValue returns an object tagged with the type it was written as, so the casts must
     * match the field types. Reading out of order silently swaps values of the same type, or
     * throws ClassCastException when the types differ. A new field must go in at the same position
     * here and in writeToParcel.
     */
    protected ChildOrder(Parcel in) {
        planCode = (String) in.readValue(String.class.getClassLoader());
        planName = (String) in.readValue(String.class.getClassLoader());
        fdCode = (String) in.readValue(String.class.getClassLoader());
        fdName = (String) in.readValue(String.class.getClassLoader());
        targetPlanCode = (String) in.readValue(String.class.getClassLoader());
        targetPlanName = (String) in.readValue(String.class.getClassLoader());
        targetFdCode = (String) in.readValue(String.class.getClassLoader());
        targetFdName = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        actionDesc = (String) in.readValue(String.class.getClassLoader());
        statusDesc = (String) in.readValue(String.class.getClassLoader());
        valueText = (String) in.readValue(String.class.getClassLoader());
        valueDesc = (String) in.readValue(String.class.getClassLoader());
        confirmValueText = (String) in.readValue(String.class.getClassLoader());
        confirmValueDesc = (String) in.readValue(String.class.getClassLoader());
        type = (String) in.readValue(String.class.getClassLoader());
        action = (String) in.readValue(String.class.getClassLoader());
        status = (String) in.readValue(String.class.getClassLoader());
        ts = (Long) in.readValue(Long.class.getClassLoader());
        confirmTs = (Long) in.readValue(Long.class.getClassLoader());
        amount = (Long) in.readValue(Long.class.getClassLoader());
        volume = (Double) in.readValue(Double.class.getClassLoader());
        confirmAmount = (Double) in.readValue(Double.class.getClassLoader());
        confirmVolume = (Double) in.readValue(Double.class.getClassLoader());
        fee = (Double) in.readValue(Double.class.getClassLoader());
        orderId = (String) in.readValue(String.class.getClassLoader());
        saleQueryDateDesc = (String) in.readValue(String.class.getClassLoader());
    }

    public ChildOrder() {
    }

    /**
     * writeValue records a type tag before each value, including a marker for null, and that tag
     * is what lets the constructor restore null fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(planCode);
        dest.writeValue(planName);
        dest.writeValue(fdCode);
        dest.writeValue(fdName);
        dest.writeValue(targetPlanCode);
        dest.writeValue(targetPlanName);
        dest.writeValue(targetFdCode);
        dest.writeValue(targetFdName);
        dest.writeValue(title);
        dest.writeValue(actionDesc);
        dest.writeValue(statusDesc);
        dest.writeValue(valueText);
        dest.writeValue(valueDesc);
        dest.writeValue(confirmValueText);
        dest.writeValue(confirmValueDesc);
        dest.writeValue(type);
        dest.writeValue(action);
        dest.writeValue(status);
        dest.writeValue(ts);
        dest.writeValue(confirmTs);
        dest.writeValue(amount);
        dest.writeValue(volume);
        dest.writeValue(confirmAmount);
        dest.writeValue(confirmVolume);
        dest.writeValue(fee);
        dest.writeValue(orderId);
        dest.writeValue(saleQueryDateDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires exactly this name. newArray only allocates an array of nulls for the
     * caller to fill.
     */
    public static final Parcelable.Creator<ChildOrder> CREATOR = new Parcelable.Creator<ChildOrder>() {
        @Override
        public ChildOrder createFromParcel(Parcel in) {
            return new ChildOrder(in);
        }

        @Override
        public ChildOrder[] newArray(int size) {
            return new ChildOrder[size];
        }

    };
}
