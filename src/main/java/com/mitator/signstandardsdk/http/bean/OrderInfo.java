/*
 * Order details passed between Android components as a Parcelable: scalar fields, two lists of
 * parcelable items and two nested parcelable objects. writeToParcel flattens them, and the Parcel
 * constructor rebuilds them through CREATOR.
 */
package com.mitator.signstandardsdk.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderInfo implements Parcelable {
    private int state;
    private String zipFilePassword;
    private String orderNo;
    private List<Video> videoUrlList;
    private RiskReveal risk;
    private Contract contract;
    private List<Supplement> supplements;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getZipFilePassword() {
        return zipFilePassword;
    }

    public void setZipFilePassword(String zipFilePassword) {
        this.zipFilePassword = zipFilePassword;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<Video> getVideoUrlList() {
        return videoUrlList;
    }

    public void setVideoUrlList(List<Video> videoUrlList) {
        this.videoUrlList = videoUrlList;
    }

    public RiskReveal getRisk() {
        return risk;
    }

    public void setRisk(RiskReveal risk) {
        this.risk = risk;
    }

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public List<Supplement> getSupplements() {
        return supplements;
    }

    public void setSupplements(List<Supplement> supplements) {
        this.supplements = supplements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format. The Parcel constructor reads in exactly this sequence,
     * so adding or moving a field means changing both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
        dest.writeString(this.zipFilePassword);
        dest.writeString(this.orderNo);
        // writeTypedList writes each element's fields without class names, so the reader must know
        // the element type. A null list is recorded as a marker and reads back as null.
        dest.writeTypedList(this.videoUrlList);
        // writeParcelable records the class name before the object, which is why reading it needs
        // a class loader. The flags pass through to the nested object.
        dest.writeParcelable(this.risk, flags);
        dest.writeParcelable(this.contract, flags);
        dest.writeTypedList(this.supplements);
    }

    public OrderInfo() {
    }

    protected OrderInfo(Parcel in) {
        this.state = in.readInt();
        this.zipFilePassword = in.readString();
        this.orderNo = in.readString();
        // Uses Video.CREATOR to rebuild each element, matching writeTypedList above.
        this.videoUrlList = in.createTypedArrayList(Video.CREATOR);
        this.risk = in.readParcelable(RiskReveal.class.getClassLoader());
        this.contract = in.readParcelable(Contract.class.getClassLoader());
        this.supplements = in.createTypedArrayList(Supplement.CREATOR);
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
