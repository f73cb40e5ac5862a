/*
 * Describes a button with its text, usable and show flags, an action string and optional
 * sub-buttons, read by Gson and passed through Android Parcels. The fields are objects rather than
 * primitives and are parcelled with writeValue and readValue. These write a type tag before each
 * value, so a null String or Boolean comes back as null. SubButton follows the same scheme and
 * adds an explain string; the outer list is written with writeList and restored with
 * readArrayList.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HoldingButton implements Parcelable {
    @Expose
    @SerializedName("text")
    public String text;
    /**
     * Boolean rather than boolean, so a missing JSON key leaves null, which differs from false;
     * callers have to handle all three states.
     */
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
     * writeList writes a null list as -1, and readArrayList returns null for it.
     */
    @Expose
    @SerializedName("list")
    public List<SubButton> list = null;

    public HoldingButton() {
    }

    protected HoldingButton(Parcel in) {
        this.text = (String) in.readValue(String.class.getClassLoader());
        this.usable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.show = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.action = (String) in.readValue(String.class.getClassLoader());
        // readArrayList needs SubButton's class loader because writeList stores each element as a
        // Parcelable together with its class name.
        this.list = in.readArrayList(SubButton.class.getClassLoader());
    }

    public static final Creator<HoldingButton> CREATOR = new Creator<HoldingButton>() {
        @Override
        public HoldingButton createFromParcel(Parcel source) {
            return new HoldingButton(source);
        }

        @Override
        public HoldingButton[] newArray(int size) {
            return new HoldingButton[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (text, usable, show, action, list) must match the order of the
        // constructor's reads.
        dest.writeValue(this.text);
        dest.writeValue(this.usable);
        dest.writeValue(this.show);
        dest.writeValue(this.action);
        dest.writeList(this.list);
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
        @Expose
        @SerializedName("explain")
        public String explain;

        /**
         * Reads the five values in the order writeToParcel writes them; each cast works only
         * because writeValue stored a value of that same type.
         */
        protected SubButton(Parcel in) {
            this.text = (String) in.readValue(String.class.getClassLoader());
            this.usable = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.show = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.action = (String) in.readValue(String.class.getClassLoader());
            this.explain = (String) in.readValue(String.class.getClassLoader());
        }

        public SubButton() {
        }

        public static final Creator<SubButton> CREATOR = new Creator<SubButton>() {
            @Override
            public SubButton createFromParcel(Parcel source) {
                return new SubButton(source);
            }

            @Override
            public SubButton[] newArray(int size) {
                return new SubButton[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.text);
            dest.writeValue(this.usable);
            dest.writeValue(this.show);
            dest.writeValue(this.action);
            dest.writeValue(this.explain);
        }
    }
}
