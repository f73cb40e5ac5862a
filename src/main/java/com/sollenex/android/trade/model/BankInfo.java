/*
 * Holds one bank's name, number, and password and balance-query settings as Gson reads them from
 * @Expose fields, and carries them between Android components as a Parcelable. writeToParcel and
 * the private Parcel constructor, reached only through CREATOR, must handle the same seven values
 * in the same order, since a Parcel holds no field names. No getter or setter checks its value, so
 * strings stay null and flags false until something sets them.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.common.format.ParcelUtils;

/**
 * 银行信息
 */
public class BankInfo implements Parcelable {

    /**
     * 银行名称
     */
    @Expose
    private String bankName;

    /**
     * 银行编号
     */
    @Expose
    private String bankNo;

    /**
     * 存入资金是否需要密码
     */
    @Expose
    @SerializedName("into_need")
    private String intoPasswordNeed;

    /**
     * 转出资金是否需要密码
     */
    @Expose
    @SerializedName("out_need")
    private String outPasswordNeed;

    /**
     * 是否需要查询密码
     */
    @Expose
    private boolean needQueryPassword;

    /**
     * 是否可以查询余额
     */
    @Expose
    private boolean canQueryBalance;

    /**
     * 查询密码类型
     */
    @Expose
    private String queryPasswordType;

    /**
     * Mirrors writeToParcel read for read; reading one value out of turn shifts each later value
     * into the wrong field. Being private, it is the only way Parcel data becomes a BankInfo,
     * through CREATOR.
     */
    private BankInfo(Parcel in) {
        bankName = in.readString();
        bankNo = in.readString();
        intoPasswordNeed = in.readString();
        outPasswordNeed = in.readString();
        // Both flags go through ParcelUtils in each direction, so their encoding lives there;
        // readBoolean and writeBoolean have to change together.
        needQueryPassword = ParcelUtils.readBoolean(in);
        canQueryBalance = ParcelUtils.readBoolean(in);
        queryPasswordType = in.readString();
    }

    /**
     * No-arg constructor used when building the object in code or when Gson deserializes it; every
     * string starts null and both flags false.
     */
    public BankInfo() {
    }

    /**
     * Android finds this static field by name to rebuild a BankInfo from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<BankInfo> CREATOR = new Creator<BankInfo>() {
        @Override
        public BankInfo createFromParcel(Parcel in) {
            return new BankInfo(in);
        }

        @Override
        public BankInfo[] newArray(int size) {
            return new BankInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    /**
     * Writes four strings, then two flags, then one string. Keep this sequence in step with the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(bankNo);
        dest.writeString(intoPasswordNeed);
        dest.writeString(outPasswordNeed);
        ParcelUtils.writeBoolean(dest, needQueryPassword);
        ParcelUtils.writeBoolean(dest, canQueryBalance);
        dest.writeString(queryPasswordType);
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    /**
     * Returned as received under the into_need key, with no conversion to a boolean.
     */
    public String getIntoPasswordNeed() {
        return intoPasswordNeed;
    }

    public void setIntoPasswordNeed(String intoPasswordNeed) {
        this.intoPasswordNeed = intoPasswordNeed;
    }

    public String getOutPasswordNeed() {
        return outPasswordNeed;
    }

    public void setOutPasswordNeed(String outPasswordNeed) {
        this.outPasswordNeed = outPasswordNeed;
    }

    public boolean isNeedQueryPassword() {
        return needQueryPassword;
    }

    public void setNeedQueryPassword(boolean needQueryPassword) {
        this.needQueryPassword = needQueryPassword;
    }

    public boolean isCanQueryBalance() {
        return canQueryBalance;
    }

    public void setCanQueryBalance(boolean canQueryBalance) {
        this.canQueryBalance = canQueryBalance;
    }

    public String getQueryPasswordType() {
        return queryPasswordType;
    }

    public void setQueryPasswordType(String queryPasswordType) {
        this.queryPasswordType = queryPasswordType;
    }
}
