/*
 * Holds descriptive text, a banner image and tag strings for a fund, plus a list of FundTag
 * entries, and lets the whole object pass through an Android Parcel. writeToParcel and the Parcel
 * constructor move the same fields in the same order: ten strings, then the typed list. CREATOR
 * routes unparcelling to that constructor, and FundInfo carries one of these objects as op_fund.
 */
package com.sollenex.fund.commonlib.model;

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

    public FundDes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.recom_desc);
        dest.writeString(this.banner_img);
        dest.writeString(this.type_tag);
        dest.writeString(this.desc_tag);
        dest.writeString(this.domain_tag);
        dest.writeString(this.style_tag);
        dest.writeString(this.company_tag);
        dest.writeString(this.manager_tag);
        dest.writeString(this.tot_tag);
        dest.writeString(this.history_tag);
        // A null fund_tags list is written as a -1 length, which createTypedArrayList reads back
        // as null, so a null list and an empty list stay distinct.
        dest.writeTypedList(fund_tags);
    }

    protected FundDes(Parcel in) {
        this.recom_desc = in.readString();
        this.banner_img = in.readString();
        this.type_tag = in.readString();
        this.desc_tag = in.readString();
        this.domain_tag = in.readString();
        this.style_tag = in.readString();
        this.company_tag = in.readString();
        this.manager_tag = in.readString();
        this.tot_tag = in.readString();
        this.history_tag = in.readString();
        // Needs FundTag.CREATOR because writeTypedList stores no class names for the elements.
        this.fund_tags = in.createTypedArrayList(FundTag.CREATOR);
    }

    public static final Parcelable.Creator<FundDes> CREATOR = new Parcelable.Creator<FundDes>() {
        @Override
        public FundDes createFromParcel(Parcel source) {
            return new FundDes(source);
        }

        @Override
        public FundDes[] newArray(int size) {
            return new FundDes[size];
        }
    };
}
