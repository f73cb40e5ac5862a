/*
 * Parcelable holder for a fund's display name and original name. Gson fills it through @Expose and
 * @SerializedName, and Android passes it between components through a Parcel.
 */
package com.sollenex.android.community.timeline.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewPrivateFundData implements Parcelable{
    @Expose
    private String name;
    @Expose
    @SerializedName("original_name")
    private String originalName;


    /**
     * The read order must match writeToParcel exactly, name then originalName, or the two values
     * come back swapped.
     */
    protected NewPrivateFundData(Parcel in) {
        name = in.readString();
        originalName = in.readString();
    }

    public NewPrivateFundData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(originalName);
    }

    public static final Creator<NewPrivateFundData> CREATOR = new Creator<NewPrivateFundData>() {
        @Override
        public NewPrivateFundData createFromParcel(Parcel in) {
            return new NewPrivateFundData(in);
        }

        @Override
        public NewPrivateFundData[] newArray(int size) {
            return new NewPrivateFundData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return originalName;
    }
}
