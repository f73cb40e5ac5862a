/*
 * Parcelable bundle of three lists about a company's executives: their profiles, their
 * shareholding changes and their holding details. Gson fills the lists from the keys given in
 * @SerializedName. writeToParcel and the Parcel constructor must handle the lists in the same
 * order, because a Parcel is read back by position. Each element type has to supply its own
 * CREATOR for the lists to be rebuilt.
 */
package com.sollenex.android.stockmodule.model.f10.cn;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class F10CNCompanyControllerDetail implements Parcelable {


    @Expose
    @SerializedName("executives_info")
    private ArrayList<F10CNContorllerDetail> executivesInfo;

    @Expose
    @SerializedName("executives_chg")
    private ArrayList<F10CNControllerHoldChangeDetail> executivesChg;

    @Expose
    @SerializedName("held_detail")
    private ArrayList<F10CNControllerHoldStock> holdDetail;

    public ArrayList<F10CNContorllerDetail> getExecutivesInfo() {
        return executivesInfo;
    }

    public void setExecutivesInfo(ArrayList<F10CNContorllerDetail> executivesInfo) {
        this.executivesInfo = executivesInfo;
    }

    public ArrayList<F10CNControllerHoldChangeDetail> getExecutivesChg() {
        return executivesChg;
    }

    public void setExecutivesChg(ArrayList<F10CNControllerHoldChangeDetail> executivesChg) {
        this.executivesChg = executivesChg;
    }

    public ArrayList<F10CNControllerHoldStock> getHoldDetail() {
        return holdDetail;
    }

    public void setHoldDetail(ArrayList<F10CNControllerHoldStock> holdDetail) {
        this.holdDetail = holdDetail;
    }

    /**
     * Reads the lists in the exact order writeToParcel wrote them. If the two orders differ, the
     * bytes of one list are parsed as another type. Parcel writes a null list as a count of -1,
     * and createTypedArrayList turns that count back into null, so null survives the round trip.
     */
    protected F10CNCompanyControllerDetail(Parcel in) {
        executivesInfo = in.createTypedArrayList(F10CNContorllerDetail.CREATOR);
        executivesChg = in.createTypedArrayList(F10CNControllerHoldChangeDetail.CREATOR);
        holdDetail = in.createTypedArrayList(F10CNControllerHoldStock.CREATOR);
    }

    /**
     * 0 declares that no file descriptors are flattened into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(executivesInfo);
        dest.writeTypedList(executivesChg);
        dest.writeTypedList(holdDetail);
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels the object.
     * Renaming the field or making it non-static breaks that lookup.
     */
    public static final Creator<F10CNCompanyControllerDetail> CREATOR = new Creator<F10CNCompanyControllerDetail>() {
        @Override
        public F10CNCompanyControllerDetail createFromParcel(Parcel source) {
            return new F10CNCompanyControllerDetail(source);
        }

        @Override
        public F10CNCompanyControllerDetail[] newArray(int size) {
            return new F10CNCompanyControllerDetail[size];
        }
    };
}
