/*
 * Carries one page of search results decoded by Gson from the JSON keys in the annotations: a list
 * of Item entries, each a symbol and a name, plus the page number, page size and total counts. The
 * outer response and Item both implement Parcelable, so a decoded page can be passed through an
 * Android Parcel. For each class, writeToParcel and the Parcel constructor handle the same fields
 * in the same order, and Android uses the static CREATOR fields to rebuild them.
 */
package com.sollenex.fund.commonlib.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchIndexRsp implements Parcelable {

    @Expose
    @SerializedName("items")
    public List<Item> items = null;
    @Expose
    @SerializedName("current_page")
    public Long currentPage;
    @Expose
    @SerializedName("size")
    public Long size;
    @Expose
    @SerializedName("total_items")
    public Long totalItems;
    @Expose
    @SerializedName("total_pages")
    public Long totalPages;

    public SearchIndexRsp() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each Item through its own writeToParcel, tagged with its class, so the
        // reading side needs Item's class loader. The Long counters go through writeValue, which
        // keeps a null as null.
        dest.writeList(items);
        dest.writeValue(currentPage);
        dest.writeValue(size);
        dest.writeValue(totalItems);
        dest.writeValue(totalPages);
    }

    /**
     * Must read in exactly the order writeToParcel wrote: items first, then currentPage, size,
     * totalItems and totalPages.
     */
    protected SearchIndexRsp(Parcel in) {
        // readList needs a list to fill
        items = new ArrayList<>();
        in.readList(items, Item.class.getClassLoader());
        currentPage = (Long) in.readValue(Long.class.getClassLoader());
        size = (Long) in.readValue(Long.class.getClassLoader());
        totalItems = (Long) in.readValue(Long.class.getClassLoader());
        totalPages = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<SearchIndexRsp> CREATOR = new Creator<SearchIndexRsp>() {
        @Override
        public SearchIndexRsp createFromParcel(Parcel source) {
            return new SearchIndexRsp(source);
        }

        @Override
        public SearchIndexRsp[] newArray(int size) {
            return new SearchIndexRsp[size];
        }
    };

    public static class Item implements Parcelable {

        @Expose
        @SerializedName("symbol")
        public String symbol;
        @Expose
        @SerializedName("name")
        public String name;

        protected Item(Parcel in) {
            symbol = (String) in.readValue(String.class.getClassLoader());
            name = (String) in.readValue(String.class.getClassLoader());
        }

        public Item() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(symbol);
            dest.writeValue(name);
        }

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

}
