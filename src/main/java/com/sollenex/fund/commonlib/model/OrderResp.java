/*
 * Describes one trade order and its sub-orders. It reads JSON keys named by @SerializedName and
 * can pass between Android components as a Parcelable. writeToParcel writes values to the Parcel
 * in a fixed sequence, and the Parcel constructor reads them back in that same sequence, so both
 * must change together. toTradeDetail copies the order into a TradeDetail and turns the text
 * amount and volume into numbers.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.logging.core.Logger;
import com.google.gson.annotations.SerializedName;

public class OrderResp implements Parcelable {

    /**
     * Values for ttype; the field starts as the TTYPE_FUND text, so an order whose ttype is never
     * assigned reads as a fund order.
     */
    public static final String TTYPE_FUND = "fund";
    public static final String TTYPE_PLAN = "plan";
    public static final String TTYPE_LICAI = "licai";
    public static final String TYPE_MF = "mf";
    public static final String TYPE_PF = "pf";
    public static final String TYPE_ZG = "pbf";
    public static final String TYPE_XJB = "xjb";

    @SerializedName("order_id")
    public String orderId;
    @SerializedName("fd_code")
    public String fdCode;
    @SerializedName("fd_name")
    public String fdName;
    public String code;
    public String amount;
    public String status;
    @SerializedName("status_desc")
    public String statusDesc = "";
    public String channel;
    @SerializedName("remit_card_tip")
    public String highlightDesc;
    /**
     * Starts as "n", and statusDesc, bankcardNo and bankName start as empty text; these starting
     * values hold only while nothing assigns the fields, and a parcel round trip carries whatever
     * values they have.
     */
    @SerializedName("if_undo")
    public String ifUndo = "n";
    @SerializedName("bankcard_no")
    public String bankcardNo = "";
    @SerializedName("bank_name")
    public String bankName = "";
    public long createdAt;
    public long updatedAt;
    public String volume;
    @SerializedName("volume_real")
    public double volumeReal;
    public double confirmAmount;
    public double confirmVolume;
    public String name;
    /**
     * Boxed so a missing time stays null; writeValue and readValue keep that null across a Parcel,
     * which a plain long could not.
     */
    public Long ts;
    @SerializedName("time_tip")
    public String timeTip;
    @SerializedName("real_rate")
    public String realRate;
    public String remind;
    public String undoTip;
    public String targetFdName;
    public String[] desc;
    public String[] tips;
    @SerializedName("sub_orders")
    public SubOrder[] subOrders;
    public String targetName;
    public String comment;
    @SerializedName("bank_serial")
    public String bankSerial;
    public int step = 0;
    public String ttype = "fund";
    public String action;
    public String actionDesc;

    public OrderResp() {
    }

    /**
     * Reads in the exact order writeToParcel writes, for example desc and tips right after
     * updatedAt, and ts right after name. A field added to one method must go to the same position
     * in the other.
     */
    protected OrderResp(Parcel in) {
        orderId = in.readString();
        fdCode = in.readString();
        fdName = in.readString();
        code = in.readString();
        amount = in.readString();
        status = in.readString();
        statusDesc = in.readString();
        channel = in.readString();
        ifUndo = in.readString();
        bankcardNo = in.readString();
        bankName = in.readString();
        createdAt = in.readLong();
        updatedAt = in.readLong();
        // createStringArray gives null back when a null array was written, so desc and tips may
        // still be null after unparceling.
        desc = in.createStringArray();
        tips = in.createStringArray();
        timeTip = in.readString();
        realRate = in.readString();
        volume = in.readString();
        volumeReal = in.readDouble();
        name = in.readString();
        ts = (Long) in.readValue(Long.class.getClassLoader());
        step = in.readInt();
        ttype = in.readString();
        action = in.readString();
        actionDesc = in.readString();
        // Sub-orders are rebuilt one by one through SubOrder.CREATOR; a null array written by
        // writeTypedArray comes back null.
        subOrders = in.createTypedArray(SubOrder.CREATOR);
        confirmAmount = in.readDouble();
        confirmVolume = in.readDouble();
        targetName = in.readString();
        comment = in.readString();
        bankSerial = in.readString();
        highlightDesc = in.readString();
        remind = in.readString();
        undoTip = in.readString();
        targetFdName = in.readString();
    }

    /**
     * Copies the plain fields first so they are set even if parsing fails below; the name comes
     * from fdName, not from the name field, and the time comes from createdAt, not from ts.
     */
    public TradeDetail toTradeDetail() {
        TradeDetail detail = new TradeDetail();
        detail.ttype = ttype;
        detail.action = action;
        detail.action_desc = actionDesc;
        detail.bankcardNo = bankcardNo;
        detail.bankName = bankName;
        detail.fdCode = fdCode;
        detail.name = fdName;
        detail.status = status;
        detail.status_desc = statusDesc;
        detail.order_id = orderId;
        detail.volumeReal = volumeReal;
        detail.confirmAmount = confirmAmount;
        detail.confirmVolume = confirmVolume;
        // The three steps run in order and stop at the first failure. With amount "100.5" and
        // volume null, detail.amount becomes 100.5, Double.valueOf throws on the null volume, and
        // detail.volume and detail.ts keep whatever TradeDetail starts with. A non-numeric amount
        // such as "abc" skips all three.
        try {
            detail.amount = Double.valueOf(amount);
            detail.volume = Double.valueOf(volume);
            detail.ts = String.valueOf(createdAt);
        } catch (Exception ex) {
            Logger.d(ex);
        }
        return detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(fdCode);
        dest.writeString(fdName);
        dest.writeString(code);
        dest.writeString(amount);
        dest.writeString(status);
        dest.writeString(statusDesc);
        dest.writeString(channel);
        dest.writeString(ifUndo);
        dest.writeString(bankcardNo);
        dest.writeString(bankName);
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        dest.writeStringArray(desc);
        dest.writeStringArray(tips);
        dest.writeString(timeTip);
        dest.writeString(realRate);
        dest.writeString(volume);
        dest.writeDouble(volumeReal);
        dest.writeString(name);
        dest.writeValue(ts);
        dest.writeInt(step);
        dest.writeString(ttype);
        dest.writeString(action);
        dest.writeString(actionDesc);
        // Sub-orders are written with flag 0 whatever flags this method receives.
        dest.writeTypedArray(subOrders, 0);
        dest.writeDouble(confirmAmount);
        dest.writeDouble(confirmVolume);
        dest.writeString(targetName);
        dest.writeString(comment);
        dest.writeString(bankSerial);
        dest.writeString(highlightDesc);
        dest.writeString(remind);
        dest.writeString(undoTip);
        dest.writeString(targetFdName);
    }

    public static final Creator<OrderResp> CREATOR = new Creator<OrderResp>() {
        @Override
        public OrderResp createFromParcel(Parcel in) {
            return new OrderResp(in);
        }

        @Override
        public OrderResp[] newArray(int size) {
            return new OrderResp[size];
        }
    };

    /**
     * One part of an order: fund name, amount and real volume, the last two as floats. Its Parcel
     * order is fdName, volumeReal, amount, which differs from the declaration order, and its
     * Parcel constructor follows that Parcel order.
     */
    public static class SubOrder implements Parcelable {
        public float amount;

        @SerializedName("fd_name")
        public String fdName;

        public float volumeReal;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.fdName);
            dest.writeFloat(this.volumeReal);
            dest.writeFloat(this.amount);
        }

        public SubOrder() {
        }

        protected SubOrder(Parcel in) {
            this.fdName = in.readString();
            this.volumeReal = in.readFloat();
            this.amount = in.readFloat();
        }

        public static final Creator<SubOrder> CREATOR = new Creator<SubOrder>() {
            @Override
            public SubOrder createFromParcel(Parcel source) {
                return new SubOrder(source);
            }

            @Override
            public SubOrder[] newArray(int size) {
                return new SubOrder[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

    }
}
