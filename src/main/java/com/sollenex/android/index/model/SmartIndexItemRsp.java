/*
 * Represents one page of a paged list of funds and can both serve as DetailData and travel through
 * an Android Parcel. Each row holds a code, a short and a full name, and a nested block of string
 * values. Parceling is nested: the response writes BaseResult's part, then four page counters,
 * then the rows as a typed list. Each row writes its three strings and then its nested block as a
 * Parcelable, and that block writes its eleven strings. Every level's Parcel constructor reads
 * back in the order its writeToParcel wrote.
 */
package com.sollenex.android.index.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.android.common.model.fund.FundDerived;
import com.sollenex.android.community.model.BaseResult;
import com.sollenex.android.index.protocols.DetailData;

import java.util.List;

public class SmartIndexItemRsp extends BaseResult implements Parcelable, DetailData {

    public int current_page;
    public int total_pages;
    public int size;
    public int total_items;
    public List<ItemsBean> items;

    /**
     * The counters are read as current_page, size, total_items, total_pages. This differs from
     * their declaration order but must match writeToParcel; swapping two reads, such as size and
     * total_items, would silently exchange their values.
     */
    protected SmartIndexItemRsp(Parcel in) {
        super(in);
        current_page = in.readInt();
        size = in.readInt();
        total_items = in.readInt();
        total_pages = in.readInt();
        // items are written with writeTypedList, so they are read back as a typed list
        items = in.createTypedArrayList(ItemsBean.CREATOR);
    }


    public static final Creator<SmartIndexItemRsp> CREATOR = new Creator<SmartIndexItemRsp>() {
        @Override
        public SmartIndexItemRsp createFromParcel(Parcel in) {
            return new SmartIndexItemRsp(in);
        }

        @Override
        public SmartIndexItemRsp[] newArray(int size) {
            return new SmartIndexItemRsp[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseResult's data goes first because the Parcel constructor calls super(in) before
        // reading anything else.
        super.writeToParcel(dest, flags);
        dest.writeInt(current_page);
        dest.writeInt(size);
        dest.writeInt(total_items);
        dest.writeInt(total_pages);
        // Writes the list length and then each row through its own writeToParcel. A null list is
        // recorded as such, so createTypedArrayList on the read side returns null.
        dest.writeTypedList(items);

    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static class ItemsBean implements Parcelable {

        public String fd_code;
        public String fd_name;
        public String fd_full_name;
        public FundDerivedBean fund_derived;


        /**
         * No super call here: ItemsBean is not a BaseResult, so the parcel holds only these four
         * values, in this order.
         */
        protected ItemsBean(Parcel in) {
            fd_code = in.readString();
            fd_name = in.readString();
            fd_full_name = in.readString();
            fund_derived = in.readParcelable(FundDerived.class.getClassLoader());
        }

        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel in) {
                return new ItemsBean(in);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fd_code);
            dest.writeString(fd_name);
            dest.writeString(fd_full_name);
            // writeParcelable also records the class name of fund_derived. readParcelable uses
            // that name together with the class loader it is given to find the CREATOR that
            // rebuilds the object.
            dest.writeParcelable(fund_derived, flags);
        }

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
             * Reads the eleven strings in the same order writeToParcel writes them; a null string
             * written is read back as null.
             */
            protected FundDerivedBean(Parcel in) {
                nav_grtd = in.readString();
                nav_grl1w = in.readString();
                nav_grl1m = in.readString();
                nav_grl3m = in.readString();
                nav_grl6m = in.readString();
                nav_grlty = in.readString();
                nav_grl1y = in.readString();
                nav_grl2y = in.readString();
                nav_grl3y = in.readString();
                nav_grl5y = in.readString();
                nav_grbase = in.readString();
            }

            public static final Creator<FundDerivedBean> CREATOR = new Creator<FundDerivedBean>() {
                @Override
                public FundDerivedBean createFromParcel(Parcel in) {
                    return new FundDerivedBean(in);
                }

                @Override
                public FundDerivedBean[] newArray(int size) {
                    return new FundDerivedBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(nav_grtd);
                dest.writeString(nav_grl1w);
                dest.writeString(nav_grl1m);
                dest.writeString(nav_grl3m);
                dest.writeString(nav_grl6m);
                dest.writeString(nav_grlty);
                dest.writeString(nav_grl1y);
                dest.writeString(nav_grl2y);
                dest.writeString(nav_grl3y);
                dest.writeString(nav_grl5y);
                dest.writeString(nav_grbase);
            }
        }
    }

    /**
     * Computed from the class's simple name on each call; no constant is kept here, unlike in
     * GainListRsp.
     */
    public String getTypeName() {
        return SmartIndexItemRsp.class.getSimpleName();
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }
}
