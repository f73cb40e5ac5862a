/*
 * Holds a fund's description text, banner image and tag strings, plus a list of FundTag objects,
 * and moves them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the ten strings and then the tag list in the same order, and they must stay
 * in step.
 */
package com.sollenex.fund.commonlib.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FundDes implements Parcelable {
    public String recom_desc;
    public String banner_img;
    public String type_tag;
    public String desc_tag;
    public String domain_tag;
    public String style_tag;
    public String company_tag;
    public String manager_tag;
    public String tot_tag;
    public String history_tag;
    public List<FundTag> fund_tags;

    /**
     * Leaves every field null for Gson or a caller to fill.
     */
    public FundDes(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(recom_desc);
        parcel.writeString(banner_img);
        parcel.writeString(type_tag);
        parcel.writeString(desc_tag);
        parcel.writeString(domain_tag);
        parcel.writeString(style_tag);
        parcel.writeString(company_tag);
        parcel.writeString(manager_tag);
        parcel.writeString(tot_tag);
        parcel.writeString(history_tag);
        // Pairs with createTypedArrayList in the constructor: each FundTag is written through its
        // own writeToParcel and rebuilt through FundTag.CREATOR, and a null list comes back as
        // null.
        parcel.writeTypedList(fund_tags);
    }

    protected FundDes(Parcel p) {
        recom_desc = p.readString();
        banner_img = p.readString();
        type_tag = p.readString();
        desc_tag = p.readString();
        domain_tag = p.readString();
        style_tag = p.readString();
        company_tag = p.readString();
        manager_tag = p.readString();
        tot_tag = p.readString();
        history_tag = p.readString();
        fund_tags = p.createTypedArrayList(FundTag.CREATOR);
    }

    public static final Parcelable.Creator<FundDes> CREATOR = new Parcelable.Creator<FundDes>() {
        @Override
        public FundDes createFromParcel(Parcel p) {
            return new FundDes(p);
        }

        @Override
        public FundDes[] newArray(int size) {
            return new FundDes[size];
        }
    };
}
