/*
 * Describes a page by numeric id, item id, description and class name, mapped by Gson and passed
 * between components as a Parcelable. Only className can be read back here; the other three fields
 * are set through constructors or setters.
 */
package com.sollenex.gear.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * 页面相关的信息
 */
public class SNBPageInfo implements Parcelable {
    @Expose private int pageId;
    @Expose private String itemId;
    @Expose private String desc;
    @Expose private String className;

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Leaves pageId at 0 and the other strings null until the setters run.
     */
    public SNBPageInfo(String className) {
        this.className = className;
    }

    public SNBPageInfo(int pageId, String itemId, String desc, String className) {
        this.pageId = pageId;
        this.itemId = itemId;
        this.desc = desc;
        this.className = className;
    }

    /**
     * Reads pageId, itemId, desc and className in the order writeToParcel writes them; both sides
     * must change together or later fields shift.
     */
    protected SNBPageInfo(Parcel in) {
        pageId = in.readInt();
        itemId = in.readString();
        desc = in.readString();
        className = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageId);
        dest.writeString(itemId);
        dest.writeString(desc);
        dest.writeString(className);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SNBPageInfo> CREATOR = new Creator<SNBPageInfo>() {
        @Override
        public SNBPageInfo createFromParcel(Parcel in) {
            return new SNBPageInfo(in);
        }

        @Override
        public SNBPageInfo[] newArray(int size) {
            return new SNBPageInfo[size];
        }
    };
}
