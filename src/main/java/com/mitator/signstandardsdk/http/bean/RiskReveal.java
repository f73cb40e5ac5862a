/*
 * Four string fields carried as a Parcelable. writeToParcel and the Parcel constructor handle them
 * in the same order, and CREATOR is what OrderInfo's readParcelable uses to rebuild the object.
 */
package com.mitator.signstandardsdk.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RiskReveal implements Parcelable {

    private String filePath;
    private String fileUrl;
    private String content;
    private String materialValue;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
     * The four strings are written in declaration order with no tags, so reads must follow the
     * same order. A null string survives the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.fileUrl);
        dest.writeString(this.content);
        dest.writeString(this.materialValue);
    }

    public RiskReveal() {
    }

    protected RiskReveal(Parcel in) {
        this.filePath = in.readString();
        this.fileUrl = in.readString();
        this.content = in.readString();
        this.materialValue = in.readString();
    }

    /**
     * The Parcelable contract requires this field: readParcelable looks up this static field by
     * name, and newArray supports typed array creation.
     */
    public static final Creator<RiskReveal> CREATOR = new Creator<RiskReveal>() {
        @Override
        public RiskReveal createFromParcel(Parcel source) {
            return new RiskReveal(source);
        }

        @Override
        public RiskReveal[] newArray(int size) {
            return new RiskReveal[size];
        }
    };
}
