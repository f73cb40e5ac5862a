/*
 * Describes a button's label, usable and show flags, an action string and a list of sub-buttons,
 * filled from JSON through the Gson annotations and passed between components as a Parcel. Both
 * the outer class and SubButton write every field with writeValue, which tags the type, so the
 * Boolean fields can travel as null; the outer class then appends the sub-buttons with writeList,
 * and its Parcel constructor reads them back with SubButton's class loader.
 */
package com.sollenex.fund.commonlib.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HoldingBtnStatus implements Parcelable {

    @Expose
    @SerializedName("text")
    public String text;
    @Expose
    @SerializedName("usable")
    public Boolean usable;
    @Expose
    @SerializedName("show")
    public Boolean show;
    @Expose
    @SerializedName("action")
    public String action;
    @Expose
    @SerializedName("list")
    public List<SubButton> list = null;

    public HoldingBtnStatus() {
    }

    public static class SubButton implements Parcelable {

        @Expose
        @SerializedName("text")
        public String text;
        @Expose
        @SerializedName("usable")
        public Boolean usable;
        @Expose
        @SerializedName("show")
        public Boolean show;
        @Expose
        @SerializedName("action")
        public String action;
        /**
         * explain exists only on SubButton, read and written as the fifth value.
         */
        @Expose
        @SerializedName("explain")
        public String explain;

        protected SubButton(Parcel in) {
            text = (String) in.readValue(String.class.getClassLoader());
            usable = (Boolean) in.readValue(Boolean.class.getClassLoader());
            show = (Boolean) in.readValue(Boolean.class.getClassLoader());
            action = (String) in.readValue(String.class.getClassLoader());
            explain = (String) in.readValue(String.class.getClassLoader());
        }

        public static final Creator<SubButton> CREATOR = new Creator<SubButton>() {
            @Override
            public SubButton createFromParcel(Parcel in) {
                return new SubButton(in);
            }

            @Override
            public SubButton[] newArray(int size) {
                return new SubButton[size];
            }
        };

        public SubButton() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(text);
            dest.writeValue(usable);
            dest.writeValue(show);
            dest.writeValue(action);
            dest.writeValue(explain);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(text);
        dest.writeValue(usable);
        dest.writeValue(show);
        dest.writeValue(action);
        // writeList writes each SubButton as a Parcelable value, including its class name, which
        // is why the reader passes SubButton's class loader.
        dest.writeList(list);

    }

    protected HoldingBtnStatus(Parcel in) {
        text = (String) in.readValue(String.class.getClassLoader());
        usable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        show = (Boolean) in.readValue(Boolean.class.getClassLoader());
        action = (String) in.readValue(String.class.getClassLoader());
        // readList fills an existing list, so one must be present
        list = new ArrayList<>();
        // A null list written by writeToParcel comes back as an empty list here, never null.
        in.readList(list, SubButton.class.getClassLoader());
    }

    public static final Creator<HoldingBtnStatus> CREATOR = new Creator<HoldingBtnStatus>() {
        @Override
        public HoldingBtnStatus createFromParcel(Parcel in) {
            return new HoldingBtnStatus(in);
        }

        @Override
        public HoldingBtnStatus[] newArray(int size) {
            return new HoldingBtnStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
