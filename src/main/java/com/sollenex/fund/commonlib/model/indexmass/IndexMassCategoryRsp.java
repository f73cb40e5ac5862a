/*
 * Holds a two-level category tree that Gson fills from JSON. Each top-level entry carries a
 * number, a name and a list of sub-entries, and each sub-entry has its own number and name. All
 * three classes implement Parcelable so the tree can pass through an Android Parcel. Lists go
 * through writeList, which writes every element as a Parcelable value, and the scalar fields go
 * through writeValue. In each class the reading constructor mirrors writeToParcel field for field,
 * so a change to one must be matched in the other.
 */
package com.sollenex.fund.commonlib.model.indexmass;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IndexMassCategoryRsp implements Parcelable {

    @SerializedName("items")
    @Expose
    public List<FirstCategory> items = null;

    public IndexMassCategoryRsp() {
    }

    protected IndexMassCategoryRsp(Parcel in) {
        // The list is created before readList fills it, because readList only appends into an
        // existing list; the field is therefore a list, not null, after unparcelling.
        this.items = new ArrayList<>();
        // Passing FirstCategory's class loader lets readList rebuild each Parcelable element
        // through its CREATOR.
        in.readList(this.items, FirstCategory.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IndexMassCategoryRsp> CREATOR = new Creator<IndexMassCategoryRsp>() {
        @Override
        public IndexMassCategoryRsp createFromParcel(Parcel in) {
            return new IndexMassCategoryRsp(in);
        }

        @Override
        public IndexMassCategoryRsp[] newArray(int size) {
            return new IndexMassCategoryRsp[size];
        }
    };


    public static class FirstCategory implements Parcelable {

        @SerializedName("num")
        @Expose
        public Long num;
        @SerializedName("category_name")
        @Expose
        public String categoryName;
        @SerializedName("subs")
        @Expose
        public List<IndexMassCategoryRsp.FirstCategory.SecondCategory> subs = null;

        public FirstCategory() {
        }

        protected FirstCategory(Parcel in) {
            // The read order num, categoryName, subs must equal the write order; reading the
            // String slot as the Long would fail at the cast with a ClassCastException.
            this.num = (Long) in.readValue(Long.class.getClassLoader());
            this.categoryName = (String) in.readValue(String.class.getClassLoader());
            this.subs = new ArrayList<>();
            in.readList(this.subs, SecondCategory.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(num);
            dest.writeValue(categoryName);
            dest.writeList(subs);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        public static class SecondCategory implements Parcelable {


            @SerializedName("sub_num")
            @Expose
            public Long subNum;
            @SerializedName("sub_category_name")
            @Expose
            public String subCategoryName;

            protected SecondCategory(Parcel in) {
                this.subNum = (Long) in.readValue(Long.class.getClassLoader());
                this.subCategoryName = (String) in.readValue(String.class.getClassLoader());
            }


            public static final Creator<SecondCategory> CREATOR = new Creator<SecondCategory>() {
                @Override
                public SecondCategory createFromParcel(Parcel in) {
                    return new SecondCategory(in);
                }

                @Override
                public SecondCategory[] newArray(int size) {
                    return new SecondCategory[size];
                }
            };

            public SecondCategory() {

            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeValue(subNum);
                dest.writeValue(subCategoryName);
            }

            @Override
            public int describeContents() {
                return 0;
            }

        }

        public static final Creator<FirstCategory> CREATOR = new Creator<FirstCategory>() {
            @Override
            public FirstCategory createFromParcel(Parcel in) {
                return new FirstCategory(in);
            }

            @Override
            public FirstCategory[] newArray(int size) {
                return new FirstCategory[size];
            }
        };
    }
}
