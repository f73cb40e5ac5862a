/*
 * Models a paged server response that lists funds, and lets it travel between Android components
 * as a Parcelable. Each fund item carries a code, two names and a nested set of string figures.
 * The response, each item and each item's figures write their fields to a Parcel in a fixed order
 * and read them back in that same order through their CREATORs. getCodesParam joins the item codes
 * into one comma-separated string for CodesParamProvider users.
 */
package com.sollenex.android.stockmodule.fund.index.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;
import com.sollenex.fund.commonlib.model.fund.FundDerived;
import com.sollenex.temp.stock.BaseResult;

import java.util.List;

/**
 * The superclass part is parcelled first in both directions, so BaseResult's data always sits
 * ahead of the paging fields.
 */
public class SmartIndexItemRsp extends BaseResult implements Parcelable, CodesParamProvider {

    public int current_page;
    public int size;
    public int total_items;
    public int total_pages;
    public List<ItemsBean> items;

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. Reordering either side would shift every later value.
     */
    protected SmartIndexItemRsp(Parcel in) {
        super(in);
        this.current_page = in.readInt();
        this.size = in.readInt();
        this.total_items = in.readInt();
        this.total_pages = in.readInt();
        // Pairs with writeTypedList in writeToParcel, and each element is rebuilt by
        // ItemsBean.CREATOR.
        this.items = in.createTypedArrayList(ItemsBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.current_page);
        out.writeInt(this.size);
        out.writeInt(this.total_items);
        out.writeInt(this.total_pages);
        out.writeTypedList(this.items);
    }

    /**
     * Android uses this to rebuild the response from a Parcel or to size arrays of it.
     */
    public static final Creator<SmartIndexItemRsp> CREATOR = new Creator<SmartIndexItemRsp>() {
        @Override
        public SmartIndexItemRsp createFromParcel(Parcel source) {
            return new SmartIndexItemRsp(source);
        }

        @Override
        public SmartIndexItemRsp[] newArray(int size) {
            return new SmartIndexItemRsp[size];
        }
    };

    /**
     * Returns the simple class name, "SmartIndexItemRsp".
     */
    public String getTypeName() {
        return SmartIndexItemRsp.class.getSimpleName();
    }

    /**
     * A null or empty item list gives null rather than an empty string. Otherwise each item's code
     * is joined with commas, so codes A, B and C give "A,B,C" and a single code A gives "A". A
     * null fd_code is appended as the text "null".
     */
    @Override
    public String getCodesParam() {
        StringBuffer sb = new StringBuffer();
        if (this.items == null || this.items.size() == 0) {
            return null;
        }
        for (ItemsBean item : this.items) {
            // indexOf finds the item's position, so a comma follows every item except the last
            // one.
            if (this.items.indexOf(item) < this.items.size() - 1) {
                sb.append(item.fd_code + ",");
            } else {
                sb.append(item.fd_code);
            }
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always reports true to CodesParamProvider callers.
     */
    @Override
    public boolean isNeedColor() {
        return true;
    }

    /**
     * One fund entry in the list. It is parcelled as code, name, full name, then the nested
     * figures.
     */
    public static class ItemsBean implements Parcelable {

        public String fd_code;
        public String fd_name;
        public String fd_full_name;
        public FundDerivedBean fund_derived;

        protected ItemsBean(Parcel in) {
            this.fd_code = in.readString();
            this.fd_name = in.readString();
            this.fd_full_name = in.readString();
            // Reads the nested figures that writeParcelable stores, and must stay the last read to
            // match the write order.
            this.fund_derived = in.readParcelable(FundDerived.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.fd_code);
            dest.writeString(this.fd_name);
            dest.writeString(this.fd_full_name);
            dest.writeParcelable(this.fund_derived, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel source) {
                return new ItemsBean(source);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };

        /**
         * Eleven figures, all kept as strings. They are written and read in declaration order.
         */
        public static class FundDerivedBean implements Parcelable {

            public String nav_grtd;
            public String nav_grl1w;
            public String nav_grl1m;
            public String nav_grl3m;
            public String nav_grl6m;
            public String nav_grlty;
            public String nav_grl1y;
            public String nav_grl2y;
            public String nav_grl3y;
            public String nav_grl5y;
            public String nav_grbase;

            /**
             * Must read in the same order writeToParcel writes, or the values land in the wrong
             * fields.
             */
            protected FundDerivedBean(Parcel in) {
                this.nav_grtd = in.readString();
                this.nav_grl1w = in.readString();
                this.nav_grl1m = in.readString();
                this.nav_grl3m = in.readString();
                this.nav_grl6m = in.readString();
                this.nav_grlty = in.readString();
                this.nav_grl1y = in.readString();
                this.nav_grl2y = in.readString();
                this.nav_grl3y = in.readString();
                this.nav_grl5y = in.readString();
                this.nav_grbase = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.nav_grtd);
                dest.writeString(this.nav_grl1w);
                dest.writeString(this.nav_grl1m);
                dest.writeString(this.nav_grl3m);
                dest.writeString(this.nav_grl6m);
                dest.writeString(this.nav_grlty);
                dest.writeString(this.nav_grl1y);
                dest.writeString(this.nav_grl2y);
                dest.writeString(this.nav_grl3y);
                dest.writeString(this.nav_grl5y);
                dest.writeString(this.nav_grbase);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<FundDerivedBean> CREATOR = new Creator<FundDerivedBean>() {
                @Override
                public FundDerivedBean createFromParcel(Parcel source) {
                    return new FundDerivedBean(source);
                }

                @Override
                public FundDerivedBean[] newArray(int size) {
                    return new FundDerivedBean[size];
                }
            };
        }
    }
}
