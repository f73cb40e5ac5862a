/*
 * Six string fields about one file, covering version, path, URL, type, state and a material value,
 * carried as a Parcelable. It is the element type of OrderInfo's supplements list.
 */
package com.mitator.signstandardsdk.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Supplement implements Parcelable {
    private String version;
    private String filePath;
    private String fileUrl;
    private String fileType;
    private String fileState;
    private String materialValue;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileState() {
        return fileState;
    }

    public void setFileState(String fileState) {
        this.fileState = fileState;
    }

    public String getMaterialValue() {
        return materialValue;
    }

    public void setMaterialValue(String materialValue) {
        this.materialValue = materialValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The strings are written by position with no field names, so this sequence and the Parcel
     * constructor's reads must stay identical. Swapping two lines, for example fileType and
     * fileState, would silently exchange their values instead of failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeString(this.filePath);
        dest.writeString(this.fileUrl);
        dest.writeString(this.fileType);
        dest.writeString(this.fileState);
        dest.writeString(this.materialValue);
    }

    public Supplement() {
    }

    /**
     * Reads mirror writeToParcel one for one; a string written as null reads back as null.
     */
    protected Supplement(Parcel in) {
        this.version = in.readString();
        this.filePath = in.readString();
        this.fileUrl = in.readString();
        this.fileType = in.readString();
        this.fileState = in.readString();
        this.materialValue = in.readString();
    }

    /**
     * OrderInfo's createTypedArrayList uses this creator for each element. Because writeTypedList
     * stores no class name, this type must match what was written.
     */
    public static final Creator<Supplement> CREATOR = new Creator<Supplement>() {
        @Override
        public Supplement createFromParcel(Parcel source) {
            return new Supplement(source);
        }

        @Override
        public Supplement[] newArray(int size) {
            return new Supplement[size];
        }
    };
}
