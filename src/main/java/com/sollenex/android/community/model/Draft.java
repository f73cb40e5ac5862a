/*
 * Holds a draft's fields with plain getters and setters and carries them between screens as a
 * Parcelable. text is kept as one string, and nothing here parses the JSON that local drafts store
 * in it. The parcel constructor and writeToParcel move the same ten fields in the same order, and
 * the selected flag is left out of both.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A draft of a post, comment or repost. Type 1 is a long-text draft kept on the server; types 2
 * (repost) and 3 (post or comment) are local drafts whose text holds their fields as JSON. It
 * travels between screens as a Parcelable extra.
 */
public class Draft implements Parcelable {

    private long id;
    private int type;
    private String title;
    private String text;
    private String imageName;
    private String retweetStatus;
    /**
     * timestamp is parcelled as a plain long, with no null marker such as a Date would need.
     */
    private long timestamp;
    private boolean original;
    private boolean isPrivate;
    private boolean legalUserVisible;
    /** Selection in the draft box; not part of the draft itself. */
    private transient boolean selected;

    public Draft() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; selected is not read, so a draft
     * rebuilt from a parcel always starts unselected.
     */
    protected Draft(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        title = in.readString();
        text = in.readString();
        imageName = in.readString();
        retweetStatus = in.readString();
        timestamp = in.readLong();
        // The three booleans come back from single bytes, with any nonzero value meaning true, to
        // match the 1 or 0 written below.
        original = in.readByte() != 0;
        isPrivate = in.readByte() != 0;
        legalUserVisible = in.readByte() != 0;
    }

    public static final Creator<Draft> CREATOR = new Creator<Draft>() {
        @Override
        public Draft createFromParcel(Parcel in) {
            return new Draft(in);
        }

        @Override
        public Draft[] newArray(int size) {
            return new Draft[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(imageName);
        // retweetStatus is a plain string here and is copied as-is, so a null survives as null.
        dest.writeString(retweetStatus);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (original ? 1 : 0));
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        // This is the last value written; selected is left out, so the draft box's selection never
        // travels with the draft.
        dest.writeByte((byte) (legalUserVisible ? 1 : 0));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getRetweetStatus() {
        return retweetStatus;
    }

    public void setRetweetStatus(String retweetStatus) {
        this.retweetStatus = retweetStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isLegalUserVisible() {
        return legalUserVisible;
    }

    public void setLegalUserVisible(boolean legalUserVisible) {
        this.legalUserVisible = legalUserVisible;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only the transient selection, not the draft; it is not parcelled, and being
     * transient it is skipped by Java serialisation and by Gson.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
