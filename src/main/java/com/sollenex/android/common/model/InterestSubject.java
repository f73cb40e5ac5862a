package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One subject of the interest screen's grid (InterestedSubjectFragment): the id that is submitted
 * when it is chosen and the name the grid shows. The list comes in the intent's "subject" extra.
 */
public class InterestSubject implements Parcelable {

    @Expose
    private long id;
    @Expose
    private String name;
    private boolean selected;

    public InterestSubject(long id, String name) {
        this.id = id;
        this.name = name;
    }

    protected InterestSubject(Parcel in) {
        id = in.readLong();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InterestSubject> CREATOR = new Creator<InterestSubject>() {
        @Override
        public InterestSubject createFromParcel(Parcel in) {
            return new InterestSubject(in);
        }

        @Override
        public InterestSubject[] newArray(int size) {
            return new InterestSubject[size];
        }
    };
}
