/*
 * Parcelable model of one executive. It holds the name, position, start and end dates, a resume,
 * the number of shares held and the annual salary. Gson fills it through @SerializedName keys.
 * Parcel writing and reading walk the fields in one fixed order, and each nullable number goes
 * with a presence byte. The isShow flag is kept only in memory: it is neither exposed to Gson nor
 * written to the parcel.
 */
package com.sollenex.android.stockmodule.model.f10.cn;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class F10CNContorllerDetail implements Parcelable {

    // 人员名称
    @SerializedName("personal_name")
    @Expose
    private String personalName;
    // 职务名称
    @SerializedName("position_name")
    @Expose
    private String positionName;
    // 任职开始日期
    @SerializedName("employ_date")
    @Expose
    private Long employDate;
    // 任职结束日期
    @SerializedName("employ_ed")
    @Expose
    private Long employEd;
    // 个人简介
    @SerializedName("resume_cn")
    @Expose
    private String resumeCn;
    // 持股数
    @SerializedName("held_num")
    @Expose
    private Long heldNum;
    // 年薪(元)
    @SerializedName("annual_salary")
    @Expose
    private Double annualSalary;

    private Boolean isShow;

    public String getPersonalName() {
        return personalName;
    }

    public void setPersonalName(String personalName) {
        this.personalName = personalName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public Long getEmployDate() {
        return employDate;
    }

    public void setEmployDate(Long employDate) {
        this.employDate = employDate;
    }

    public Long getEmployEd() {
        return employEd;
    }

    public void setEmployEd(Long employEd) {
        this.employEd = employEd;
    }

    public String getResumeCn() {
        return resumeCn;
    }

    public void setResumeCn(String resumeCn) {
        this.resumeCn = resumeCn;
    }

    public Long getHeldNum() {
        return heldNum;
    }

    public void setHeldNum(Long heldNum) {
        this.heldNum = heldNum;
    }

    public Double getAnnualSalary() {
        return annualSalary;
    }

    public void setAnnualSalary(Double annualSalary) {
        this.annualSalary = annualSalary;
    }

    /**
     * Returns the boxed flag, which may be null. Unboxing it in an if test throws
     * NullPointerException until setShow has been called.
     */
    public Boolean getShow() {
        return isShow;
    }

    public void setShow(Boolean show) {
        isShow = show;
    }

    /**
     * No-argument constructor, so Gson and other code can create an empty instance. All fields
     * start null.
     */
    public F10CNContorllerDetail() {
    }

    /**
     * Must mirror writeToParcel field for field. For each nullable number a byte is read first: 0
     * means null and no value follows, and any other byte means 8 bytes for the long or double
     * follow. For example, a null employDate followed by an employEd of 5 is read as byte 0, then
     * byte 1, then long 5.
     */
    protected F10CNContorllerDetail(Parcel in) {
        personalName = in.readString();
        positionName = in.readString();
        if (in.readByte() == 0) {
            employDate = null;
        } else {
            employDate = in.readLong();
        }
        if (in.readByte() == 0) {
            employEd = null;
        } else {
            employEd = in.readLong();
        }
        resumeCn = in.readString();
        // heldNum and annualSalary are both guarded the same way. Without that byte, null could
        // not be told apart from 0.
        if (in.readByte() == 0) {
            heldNum = null;
        } else {
            heldNum = in.readLong();
        }
        if (in.readByte() == 0) {
            annualSalary = null;
        } else {
            annualSalary = in.readDouble();
        }
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. Strings go through
     * writeString, which records null by itself. Boxed numbers need the explicit 0/1 marker,
     * because writeLong and writeDouble cannot take null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(personalName);
        dest.writeString(positionName);
        if (employDate == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(employDate);
        }
        if (employEd == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(employEd);
        }
        // resumeCn sits between the two long pairs. Moving it here without moving its read in the
        // constructor shifts every later field.
        dest.writeString(resumeCn);
        if (heldNum == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(heldNum);
        }
        if (annualSalary == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(annualSalary);
        }
    }

    /**
     * 0 declares that no file descriptors are flattened into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel.createTypedArrayList in F10CNCompanyControllerDetail to rebuild each
     * executivesInfo element.
     */
    public static final Creator<F10CNContorllerDetail> CREATOR = new Creator<F10CNContorllerDetail>() {
        @Override
        public F10CNContorllerDetail createFromParcel(Parcel in) {
            return new F10CNContorllerDetail(in);
        }

        @Override
        public F10CNContorllerDetail[] newArray(int size) {
            return new F10CNContorllerDetail[size];
        }
    };
}
