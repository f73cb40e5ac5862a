/*
 * Carries shareholder summary figures that Gson reads from the snake_case keys shown, and passes
 * them between Android components as a Parcelable. All numeric fields are boxed, so a value the
 * server leaves out stays null instead of reading as 0. In the parcel layout each number is a
 * presence byte followed by a long or a double, and the restricts string comes last. The Parcel
 * constructor and writeToParcel must list the fields in the same order: three Longs, then three
 * Doubles, then the string.
 */
package com.sollenex.android.stockmodule.model.f10.cn;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class F10CNShareHoldersData implements Parcelable {

    /**
     * floatShares, totalShares and holdersNum are Long rather than long, so null can mean "not
     * reported" and still be null after a parcel round trip.
     */
    @SerializedName("float_shares")
    @Expose
    private Long floatShares;
    @SerializedName("total_shares")
    @Expose
    private Long totalShares;
    @SerializedName("holders_num")
    @Expose
    private Long holdersNum;
    /**
     * holdersNumChg is a Double, so it goes through readDouble/writeDouble behind its flag byte,
     * like the two ratio fields that follow.
     */
    @SerializedName("holders_num_chg")
    @Expose
    private Double holdersNumChg;
    @SerializedName("top_holder_ratio")
    @Expose
    private Double topHolderRatio;
    @SerializedName("top_float_holder_ratio")
    @Expose
    private Double topFloatHolderRatio;
    @SerializedName("restricts")
    @Expose
    private String restricts;

    /**
     * Mirror of writeToParcel. Each readByte consumes one flag, and a value is read only when that
     * flag is nonzero. Reading a value after a 0 flag would consume the next field's flag and
     * shift everything after it.
     */
    protected F10CNShareHoldersData(Parcel in) {
        if (in.readByte() == 0) {
            floatShares = null;
        } else {
            floatShares = in.readLong();
        }
        if (in.readByte() == 0) {
            totalShares = null;
        } else {
            totalShares = in.readLong();
        }
        if (in.readByte() == 0) {
            holdersNum = null;
        } else {
            holdersNum = in.readLong();
        }
        if (in.readByte() == 0) {
            holdersNumChg = null;
        } else {
            holdersNumChg = in.readDouble();
        }
        if (in.readByte() == 0) {
            topHolderRatio = null;
        } else {
            topHolderRatio = in.readDouble();
        }
        if (in.readByte() == 0) {
            topFloatHolderRatio = null;
        } else {
            topFloatHolderRatio = in.readDouble();
        }
        // restricts has no flag byte because writeString/readString already carry null.
        restricts = in.readString();
    }

    /**
     * Android calls this to rebuild instances from a Parcel, which it does through the protected
     * constructor.
     */
    public static final Creator<F10CNShareHoldersData> CREATOR = new Creator<F10CNShareHoldersData>() {
        @Override
        public F10CNShareHoldersData createFromParcel(Parcel in) {
            return new F10CNShareHoldersData(in);
        }

        @Override
        public F10CNShareHoldersData[] newArray(int size) {
            return new F10CNShareHoldersData[size];
        }
    };

    public Long getFloatShares() {
        return floatShares;
    }

    public void setFloatShares(Long floatShares) {
        this.floatShares = floatShares;
    }

    public Long getTotalShares() {
        return totalShares;
    }

    public void setTotalShares(Long totalShares) {
        this.totalShares = totalShares;
    }

    public Long getHoldersNum() {
        return holdersNum;
    }

    public void setHoldersNum(Long holdersNum) {
        this.holdersNum = holdersNum;
    }

    public Double getHoldersNumChg() {
        return holdersNumChg;
    }

    public void setHoldersNumChg(Double holdersNumChg) {
        this.holdersNumChg = holdersNumChg;
    }

    public Double getTopHolderRatio() {
        return topHolderRatio;
    }

    public void setTopHolderRatio(Double topHolderRatio) {
        this.topHolderRatio = topHolderRatio;
    }

    public Double getTopFloatHolderRatio() {
        return topFloatHolderRatio;
    }

    public void setTopFloatHolderRatio(Double topFloatHolderRatio) {
        this.topFloatHolderRatio = topFloatHolderRatio;
    }

    public String getRestricts() {
        return restricts;
    }

    public void setRestricts(String restricts) {
        this.restricts = restricts;
    }

    /**
     * No file descriptors are written, so the contents bitmask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Example: floatShares 1000 and totalShares null are written as 1, 1000L, 0. When the
        // reader sees the 0 flag, it skips straight to holdersNum's flag.
        if (floatShares == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(floatShares);
        }
        if (totalShares == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(totalShares);
        }
        if (holdersNum == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(holdersNum);
        }
        if (holdersNumChg == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(holdersNumChg);
        }
        if (topHolderRatio == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(topHolderRatio);
        }
        if (topFloatHolderRatio == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(topFloatHolderRatio);
        }
        // restricts is last on both sides, so a new field must go in at the same position in this
        // method and in the Parcel constructor.
        parcel.writeString(restricts);
    }
}
