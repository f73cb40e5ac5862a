/*
 * Parcelable model of one shareholding change by an executive or a related person. It holds the
 * names, the date, the number of shares changed, the average price, the daily balance, the
 * relation and the duty. Gson fills it through @SerializedName keys. Every field is written to and
 * read from the Parcel in one fixed sequence. Strings go in directly, and each boxed Long or
 * Double carries a presence byte so that null survives the round trip.
 */
package com.sollenex.android.stockmodule.model.f10.cn;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class F10CNControllerHoldChangeDetail implements Parcelable {

    //人员名称
    @SerializedName("manage_name")
    @Expose
    private String manageName;
    //交易日期
    @SerializedName("chg_date")
    @Expose
    private Long chgDate;
    //变动股数(股)
    @SerializedName("chg_shares_num")
    @Expose
    private Long chgSharesNum;
    //成交均价(元)
    @SerializedName("trans_avg_price")
    @Expose
    private Double transAvgPrice;

    //变动人简称
    @SerializedName("share_changer_name")
    @Expose
    private String shareChangerName;

    //每日持股
    @SerializedName("daily_shares_balance_otd")
    @Expose
    private Long dailySharesBalanceOtd;

    //与本人关系
    @Expose
    @SerializedName("rr_of_chgr_and_manage")
    private String rrOfChgrAndManage;

    //职务
    @Expose
    @SerializedName("duty")
    private String duty;

    /**
     * Reads in the same order writeToParcel writes: manageName, chgDate, chgSharesNum,
     * transAvgPrice, shareChangerName, dailySharesBalanceOtd, rrOfChgrAndManage, duty. Adding a
     * field means adding it at the same position on both sides.
     */
    protected F10CNControllerHoldChangeDetail(Parcel in) {
        manageName = in.readString();
        // A byte of 0 marks a null date and no long follows it. Any other byte means the next 8
        // bytes are the value.
        if (in.readByte() == 0) {
            chgDate = null;
        } else {
            chgDate = in.readLong();
        }
        if (in.readByte() == 0) {
            chgSharesNum = null;
        } else {
            chgSharesNum = in.readLong();
        }
        // The price is read as a double, matching writeDouble. Reading it with readLong would
        // misalign every field after it.
        if (in.readByte() == 0) {
            transAvgPrice = null;
        } else {
            transAvgPrice = in.readDouble();
        }
        // Strings need no marker, because readString returns null for a null that writeString
        // wrote.
        shareChangerName = in.readString();
        if (in.readByte() == 0) {
            dailySharesBalanceOtd = null;
        } else {
            dailySharesBalanceOtd = in.readLong();
        }
        rrOfChgrAndManage = in.readString();
        duty = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirror of the Parcel constructor. Each boxed value is preceded by 1 when present or 0 when
     * null. For example, chgSharesNum = -200 writes byte 1 and then long -200, while a null writes
     * only byte 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(manageName);
        if (chgDate == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(chgDate);
        }
        if (chgSharesNum == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(chgSharesNum);
        }
        if (transAvgPrice == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(transAvgPrice);
        }
        // The three trailing strings are written last so that their order matches the three
        // readString calls at the end of the constructor.
        dest.writeString(shareChangerName);
        if (dailySharesBalanceOtd == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(dailySharesBalanceOtd);
        }
        dest.writeString(rrOfChgrAndManage);
        dest.writeString(duty);
    }

    /**
     * Used by Parcel.createTypedArrayList in F10CNCompanyControllerDetail to rebuild each
     * executivesChg element.
     */
    public static final Creator<F10CNControllerHoldChangeDetail> CREATOR = new Creator<F10CNControllerHoldChangeDetail>() {
        @Override
        public F10CNControllerHoldChangeDetail createFromParcel(Parcel in) {
            return new F10CNControllerHoldChangeDetail(in);
        }

        @Override
        public F10CNControllerHoldChangeDetail[] newArray(int size) {
            return new F10CNControllerHoldChangeDetail[size];
        }
    };

    public String getShareChangerName() {
        return shareChangerName;
    }

    public void setShareChangerName(String shareChangerName) {
        this.shareChangerName = shareChangerName;
    }

    /**
     * Boxed Long. It is null when daily_shares_balance_otd was missing, so callers must check for
     * null before unboxing.
     */
    public Long getDailySharesBalanceOtd() {
        return dailySharesBalanceOtd;
    }

    public void setDailySharesBalanceOtd(Long dailySharesBalanceOtd) {
        this.dailySharesBalanceOtd = dailySharesBalanceOtd;
    }

    public String getRrOfChgrAndManage() {
        return rrOfChgrAndManage;
    }

    public void setRrOfChgrAndManage(String rrOfChgrAndManage) {
        this.rrOfChgrAndManage = rrOfChgrAndManage;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getManageName() {
        return manageName;
    }

    public void setManageName(String manageName) {
        this.manageName = manageName;
    }

    public Long getChgDate() {
        return chgDate;
    }

    public void setChgDate(Long chgDate) {
        this.chgDate = chgDate;
    }

    /**
     * Boxed Long. It is null when chg_shares_num was missing, and the value itself is passed
     * through with its sign unchanged.
     */
    public Long getChgSharesNum() {
        return chgSharesNum;
    }

    public void setChgSharesNum(Long chgSharesNum) {
        this.chgSharesNum = chgSharesNum;
    }

    public Double getTransAvgPrice() {
        return transAvgPrice;
    }

    public void setTransAvgPrice(Double transAvgPrice) {
        this.transAvgPrice = transAvgPrice;
    }

    /**
     * No-argument constructor, so Gson and other code can create an empty instance. All fields
     * start null.
     */
    public F10CNControllerHoldChangeDetail() {
    }
}
