/*
 * Holds an industry's id and name; Gson fills them, and the object is passed between screens as a
 * Parcelable.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An industry by which users are recommended.
 */
public class IndustryOfUser implements Parcelable {

    @Expose
    private int id;
    @Expose
    private String name;

    public IndustryOfUser() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Passed as a list extra from the recommendation screen to the by-industry pages. */
    public static final Creator<IndustryOfUser> CREATOR = new Creator<IndustryOfUser>() {
        // Builds the object with the no-arg constructor and assigns the private fields directly,
        // reading id and then name in the order writeToParcel wrote them.
        public IndustryOfUser createFromParcel(Parcel in) {
            IndustryOfUser industry = new IndustryOfUser();
            industry.id = in.readInt();
            industry.name = in.readString();
            return industry;
        }

        public IndustryOfUser[] newArray(int size) {
            return new IndustryOfUser[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The order here, id then name, must match createFromParcel; a new field has to be added at
     * the same position in both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
