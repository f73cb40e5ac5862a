/*
 * Carries a title and an array of type strings between Android components. writeToParcel writes
 * them into a Parcel, and CREATOR rebuilds them from it.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

public class USETFCategory implements Parcelable {
    String title;
    String[] types;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public USETFCategory() {
    }

    public USETFCategory(String title, String[] types) {
        this.title = title;
        this.types = types;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeStringArray(types);
    }

    public static final Parcelable.Creator<USETFCategory> CREATOR = new Parcelable.Creator<USETFCategory>() {
        @Override
        public USETFCategory createFromParcel(Parcel source) {
            // The object is built through the empty constructor and then filled field by field.
            // Parcel writes a null types array as length -1 and reads it back as null.
            USETFCategory category = new USETFCategory();
            category.title = source.readString();
            category.types = source.createStringArray();
            return category;
        }

        @Override
        public USETFCategory[] newArray(int size) {
            return new USETFCategory[size];
        }
    };
}
