/*
 * Describes one coupon mapped by Gson from the server's keys, and moves it between components
 * through a Parcel. writeToParcel and the Parcel constructor handle the same 25 fields in the same
 * order through writeValue and readValue, so each field's position and boxed type must match on
 * both sides. Apart from parceling, the only method is isAipCoupon, which tests type against
 * COUPON_TYPE_AIP.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;

public class CouponItem implements Parcelable {

    @Expose
    @SerializedName("coupon_id")
    public String couponId;
    @Expose
    @SerializedName("name")
    public String name;
    /**
     * Boxed Booleans, so active and selected stay null when their keys are missing, separate from
     * false. The null also survives parceling.
     */
    @Expose
    @SerializedName("active")
    public Boolean active;
    @Expose
    @SerializedName("selected")
    public Boolean selected;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("real_status")
    public String realStatus;
    @Expose
    @SerializedName("real_status_desc")
    public String realStatusDesc;
    /**
     * Boxed Long, so a missing key leaves null, and unboxing it without a check throws
     * NullPointerException. The same holds for value2 and cycleTimes.
     */
    @Expose
    @SerializedName("value1")
    public Long value1;
    @Expose
    @SerializedName("value2")
    public Long value2;
    @Expose
    @SerializedName("restrict_desc")
    public String restrictDesc;
    @Expose
    @SerializedName("expired_at")
    public String expiredAt;
    @Expose
    @SerializedName("coupon_desc")
    public String couponDesc;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("coupon_limit_desc")
    public String couponLimitDesc;
    @Expose
    @SerializedName("value1_unit")
    public String value1Unit;
    @Expose
    @SerializedName("value2_unit")
    public String value2Unit;
    @Expose
    @SerializedName("cycle_times")
    public Long cycleTimes;
    @Expose
    @SerializedName("cycle_values_desc")
    public String cycleValuesDesc;
    @Expose
    @SerializedName("cycle_values")
    public String cycleValues;
    /**
     * The JSON key here is channelRequests, not a snake_case form of the field name. The key must
     * stay as the server sends it, while the Java name can change freely.
     */
    @Expose
    @SerializedName("channelRequests")
    public String channels;
    @Expose
    @SerializedName("autoinvest_cycle")
    public String autoinvestCycle;
    /**
     * Primitive int, so a missing cycle_left_times reads as 0, the same as an explicit 0.
     */
    @Expose
    @SerializedName("cycle_left_times")
    public int cycleLeftTimes;
    @Expose
    @SerializedName("rule_detail")
    public String ruleDetail;
    @Expose
    @SerializedName("display_status")
    public String displayStatus;
    @Expose
    @SerializedName("cycle_time_unit")
    public String cycleTimeUnit;

    /**
     * isAipCoupon matches this ignoring case, so a type of "AutoInvest" counts as an auto-invest
     * coupon.
     */
    public static String COUPON_TYPE_AIP = "autoinvest";
    public static int COUPON_STATE_USABLE = 0;
    public static int COUPON_STATE_USED = 1;
    public static int COUPON_STATE_DISABLE = 2;

    /**
     * The emptiness check runs first, so equalsIgnoreCase only sees a type that
     * FundStringUtil.isEmpty has passed. For example, "AUTOINVEST" gives true, while "autoinvest2"
     * gives false.
     */
    public boolean isAipCoupon() {
        return !(FundStringUtil.isEmpty(type)) && type.equalsIgnoreCase(COUPON_TYPE_AIP);
    }

    /**
     * Reads must follow writeToParcel's order exactly. A shift of one place would feed, for
     * instance, a String into the (Long) cast for value1 and throw ClassCastException.
     */
    protected CouponItem(Parcel in) {
        couponId = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        active = (Boolean) in.readValue(Boolean.class.getClassLoader());
        selected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        status = (String) in.readValue(String.class.getClassLoader());
        realStatus = (String) in.readValue(String.class.getClassLoader());
        realStatusDesc = (String) in.readValue(String.class.getClassLoader());
        value1 = (Long) in.readValue(Long.class.getClassLoader());
        value2 = (Long) in.readValue(Long.class.getClassLoader());
        restrictDesc = (String) in.readValue(String.class.getClassLoader());
        expiredAt = (String) in.readValue(String.class.getClassLoader());
        couponDesc = (String) in.readValue(String.class.getClassLoader());
        type = (String) in.readValue(String.class.getClassLoader());
        couponLimitDesc = (String) in.readValue(String.class.getClassLoader());
        value1Unit = (String) in.readValue(String.class.getClassLoader());
        value2Unit = (String) in.readValue(String.class.getClassLoader());
        cycleTimes = (Long) in.readValue(Long.class.getClassLoader());
        cycleValuesDesc = (String) in.readValue(String.class.getClassLoader());
        cycleValues = (String) in.readValue(String.class.getClassLoader());
        channels = (String) in.readValue(String.class.getClassLoader());
        autoinvestCycle = (String) in.readValue(String.class.getClassLoader());
        // cycleLeftTimes is written as a boxed Integer, so readValue returns an Integer and the
        // cast must stay (Integer). A (Long) cast would throw ClassCastException.
        cycleLeftTimes = (Integer) in.readValue(Long.class.getClassLoader());
        ruleDetail = (String) in.readValue(String.class.getClassLoader());
        displayStatus = (String) in.readValue(String.class.getClassLoader());
        cycleTimeUnit = (String) in.readValue(String.class.getClassLoader());
    }

    public CouponItem() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(couponId);
        dest.writeValue(name);
        dest.writeValue(active);
        dest.writeValue(selected);
        dest.writeValue(status);
        dest.writeValue(realStatus);
        dest.writeValue(realStatusDesc);
        dest.writeValue(value1);
        dest.writeValue(value2);
        dest.writeValue(restrictDesc);
        dest.writeValue(expiredAt);
        dest.writeValue(couponDesc);
        dest.writeValue(type);
        dest.writeValue(couponLimitDesc);
        dest.writeValue(value1Unit);
        dest.writeValue(value2Unit);
        dest.writeValue(cycleTimes);
        dest.writeValue(cycleValuesDesc);
        dest.writeValue(cycleValues);
        dest.writeValue(channels);
        dest.writeValue(autoinvestCycle);
        dest.writeValue(cycleLeftTimes);
        dest.writeValue(ruleDetail);
        dest.writeValue(displayStatus);
        dest.writeValue(cycleTimeUnit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR by name, and newArray lets it build typed
     * CouponItem arrays.
     */
    public static final Parcelable.Creator<CouponItem> CREATOR = new Parcelable.Creator<CouponItem>() {
        @Override
        public CouponItem createFromParcel(Parcel in) {
            return new CouponItem(in);
        }

        @Override
        public CouponItem[] newArray(int size) {
            return new CouponItem[size];
        }
    };

}
