/*
 * Gson-mapped list of card-change records, with the JSON key "list" mapped to applyList. Each
 * record holds the old and new card numbers and bank names, an apply status, a creation time and
 * display text, all as strings. Both the list and its records are Parcelable. The list is written
 * with writeList, which tags each element with its class name, so readList needs
 * ChangeCardRecord's class loader to find that class's CREATOR.
 */
package com.sollenex.fund.commonlib.model.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChangeCardRecordList implements Parcelable {

    @Expose
    @SerializedName("list")
    public List<ChangeCardRecord> applyList;

    protected ChangeCardRecordList(Parcel in) {
        // readList fills an existing list
        applyList = new ArrayList<>();
        // A null applyList is written as a length of -1 and reads back here as an empty list, not
        // as null.
        in.readList(applyList, ChangeCardRecord.class.getClassLoader());
    }

    public ChangeCardRecordList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeList passes each element to writeValue. For a Parcelable element this writes the
        // class name and then the element's own writeToParcel output.
        parcel.writeList(applyList);
    }

    public static class ChangeCardRecord implements Parcelable {
        @Expose
        @SerializedName("new_bankcard_no")
        public String newBankcardNo;
        @Expose
        @SerializedName("old_bankcard_no")
        public String oldBankcardNo;
        @Expose
        @SerializedName("new_bank_name")
        public String newBankName;
        @Expose
        @SerializedName("old_bank_name")
        public String oldBankName;
        @Expose
        @SerializedName("apply_status")
        public String applyStatus;
        @Expose
        @SerializedName("created_at")
        public String createdAt;
        @Expose
        @SerializedName("change_card_display")
        public String changeCardDisplay;

        /**
         * Each string is read with readValue to match writeValue, which puts a type tag before
         * every value. Using readString here would read that tag as part of the text and misalign
         * every later field. A null string written by writeValue comes back as null.
         */
        protected ChangeCardRecord(Parcel in) {
            newBankcardNo = (String) in.readValue(String.class.getClassLoader());
            oldBankcardNo = (String) in.readValue(String.class.getClassLoader());
            newBankName = (String) in.readValue(String.class.getClassLoader());
            oldBankName = (String) in.readValue(String.class.getClassLoader());
            applyStatus = (String) in.readValue(String.class.getClassLoader());
            createdAt = (String) in.readValue(String.class.getClassLoader());
            changeCardDisplay = (String) in.readValue(String.class.getClassLoader());
        }

        public ChangeCardRecord() {
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // These seven values are written in the order the Parcel constructor reads them, so
            // the two must change together.
            parcel.writeValue(newBankcardNo);
            parcel.writeValue(oldBankcardNo);
            parcel.writeValue(newBankName);
            parcel.writeValue(oldBankName);
            parcel.writeValue(applyStatus);
            parcel.writeValue(createdAt);
            parcel.writeValue(changeCardDisplay);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChangeCardRecord> CREATOR = new Creator<ChangeCardRecord>() {
            @Override
            public ChangeCardRecord createFromParcel(Parcel in) {
                return new ChangeCardRecord(in);
            }

            @Override
            public ChangeCardRecord[] newArray(int size) {
                return new ChangeCardRecord[size];
            }
        };
    }


    public static final Creator<ChangeCardRecordList> CREATOR = new Creator<ChangeCardRecordList>() {
        @Override
        public ChangeCardRecordList createFromParcel(Parcel in) {
            return new ChangeCardRecordList(in);
        }

        @Override
        public ChangeCardRecordList[] newArray(int size) {
            return new ChangeCardRecordList[size];
        }
    };
}
