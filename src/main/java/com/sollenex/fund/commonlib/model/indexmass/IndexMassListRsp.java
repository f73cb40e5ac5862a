/*
 * Holds one page of a paged list that Gson fills from JSON: four counters plus a list of groups.
 * Each group has a sub-level number and name and a list of items. Each item has a symbol, name,
 * description, three Double figures and a type string. All three classes implement Parcelable. The
 * outer class writes the group list first and the four counters after it, which is not the
 * declaration order. Each reading constructor must consume values in the order its own
 * writeToParcel produced them. Nested lists go through writeList and readList, so each element is
 * written as a Parcelable value together with its class name.
 */
package com.sollenex.fund.commonlib.model.indexmass;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IndexMassListRsp implements Parcelable {

    @SerializedName("current_page")
    @Expose
    public Long currentPage;
    @SerializedName("total_items")
    @Expose
    public Long totalIndexMassListFirstCategoryRsps;
    @SerializedName("size")
    @Expose
    public Long size;
    @SerializedName("total_pages")
    @Expose
    public Long totalPages;
    @SerializedName("items")
    @Expose
    public List<IndexMassListRsp.FirstCategoryData> firstCategoryData = null;

    public IndexMassListRsp() {
    }

    protected IndexMassListRsp(Parcel in) {
        // Read first because writeToParcel writes the list before any counter; the fresh ArrayList
        // keeps the field non-null after unparcelling.
        this.firstCategoryData = new ArrayList<>();
        in.readList(this.firstCategoryData, IndexMassListRsp.FirstCategoryData.class.getClassLoader());
        // The counters come back as currentPage, size, total items, totalPages. All four are Long,
        // so swapping two of them here or in writeToParcel would silently exchange their values
        // instead of failing.
        this.currentPage = (Long) in.readValue(Long.class.getClassLoader());
        this.size = (Long) in.readValue(Long.class.getClassLoader());
        this.totalIndexMassListFirstCategoryRsps = (Long) in.readValue(Long.class.getClassLoader());
        this.totalPages = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<IndexMassListRsp> CREATOR = new Creator<IndexMassListRsp>() {
        @Override
        public IndexMassListRsp createFromParcel(Parcel in) {
            return new IndexMassListRsp(in);
        }

        @Override
        public IndexMassListRsp[] newArray(int size) {
            return new IndexMassListRsp[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The list must stay the first value written, since the reading constructor consumes it
        // before the counters.
        parcel.writeList(firstCategoryData);
        parcel.writeValue(currentPage);
        parcel.writeValue(size);
        parcel.writeValue(totalIndexMassListFirstCategoryRsps);
        parcel.writeValue(totalPages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class FirstCategoryData implements Parcelable {

        /**
         * These keys are the same as those of SecondCategory in the category response, so each
         * group is identified by a sub-level number and name.
         */
        @SerializedName("sub_num")
        @Expose
        public Long subNum;
        @SerializedName("sub_category_name")
        @Expose
        public String subCategoryName;
        @SerializedName("index_desc_vos")
        @Expose
        public List<IndexMassListRsp.FirstCategoryData.ItemRsp> indexMassItemRsps = null;

        public FirstCategoryData() {
        }

        protected FirstCategoryData(Parcel in) {
            this.subNum = (Long) in.readValue(Long.class.getClassLoader());
            this.subCategoryName = (String) in.readValue(String.class.getClassLoader());
            this.indexMassItemRsps = new ArrayList<>();
            // ItemRsp's class loader lets readList rebuild each item through ItemRsp.CREATOR.
            in.readList(this.indexMassItemRsps, ItemRsp.class.getClassLoader());
        }

        public static final Creator<FirstCategoryData> CREATOR = new Creator<FirstCategoryData>() {
            @Override
            public FirstCategoryData createFromParcel(Parcel in) {
                return new FirstCategoryData(in);
            }

            @Override
            public FirstCategoryData[] newArray(int size) {
                return new FirstCategoryData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeValue(subNum);
            parcel.writeValue(subCategoryName);
            parcel.writeList(indexMassItemRsps);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static class ItemRsp implements Parcelable {

            @SerializedName("symbol")
            @Expose
            public String symbol;
            @SerializedName("name")
            @Expose
            public String name;
            @SerializedName("desc")
            @Expose
            public String desc;
            @SerializedName("nav_grw_td")
            @Expose
            public Double navGrwTd;
            @SerializedName("nav_grw_r1y")
            @Expose
            public Double navGrwR1y;
            @SerializedName("transaction_heat")
            @Expose
            public Double transactionHeat;
            @SerializedName("eva_type")
            @Expose
            public String evaType;

            protected ItemRsp(Parcel in) {
                // Seven values in write order: three Strings, three Doubles, then evaType. A
                // String and a Double in each other's slots fail at the cast, but swapping two of
                // the String slots would silently exchange symbol, name or desc.
                this.symbol = (String) in.readValue(String.class.getClassLoader());
                this.name = (String) in.readValue(String.class.getClassLoader());
                this.desc = (String) in.readValue(String.class.getClassLoader());
                this.navGrwTd = (Double) in.readValue(Double.class.getClassLoader());
                this.navGrwR1y = (Double) in.readValue(Double.class.getClassLoader());
                this.transactionHeat = (Double) in.readValue(Double.class.getClassLoader());
                this.evaType = (String) in.readValue(String.class.getClassLoader());
            }

            public ItemRsp() {
            }

            public static final Creator<ItemRsp> CREATOR = new Creator<ItemRsp>() {
                @Override
                public ItemRsp createFromParcel(Parcel in) {
                    return new ItemRsp(in);
                }

                @Override
                public ItemRsp[] newArray(int size) {
                    return new ItemRsp[size];
                }
            };

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeValue(symbol);
                parcel.writeValue(name);
                parcel.writeValue(desc);
                parcel.writeValue(navGrwTd);
                parcel.writeValue(navGrwR1y);
                parcel.writeValue(transactionHeat);
                parcel.writeValue(evaType);
            }

            @Override
            public int describeContents() {
                return 0;
            }
        }


    }

}
