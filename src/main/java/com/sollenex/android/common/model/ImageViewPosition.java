/*
 * Carries a rectangle (left, top, width, height) and an urlTag string across a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order: urlTag, left, top,
 * width, height.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageViewPosition implements Parcelable {

    /**
     * Android's Parcelable machinery calls createFromParcel with a Parcel positioned at this
     * object's data.
     */
    public static final Creator<ImageViewPosition> CREATOR = new Creator<ImageViewPosition>() {
        @Override
        public ImageViewPosition createFromParcel(Parcel in) {
            return new ImageViewPosition(in);
        }

        @Override
        public ImageViewPosition[] newArray(int size) {
            return new ImageViewPosition[size];
        }
    };

    public int top;
    public int left;
    public int width;
    public int height;
    /**
     * Written with writeString, which accepts null, so a null tag reads back as null.
     */
    public String urlTag;

    public ImageViewPosition(String urlTag, int left, int top, int width, int height) {
        this.urlTag = urlTag;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later field.
     */
    public ImageViewPosition(Parcel source) {
        urlTag = source.readString();
        left = source.readInt();
        top = source.readInt();
        width = source.readInt();
        height = source.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(urlTag);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public String toString() {
        return "ImageViewPosition{" +
                "urlTag='" + urlTag + '\'' +
                ", left=" + left +
                ", top=" + top +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
