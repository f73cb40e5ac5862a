/*
 * Holds a picture's pixel width and height, which Gson reads from JSON or a caller builds
 * directly, and sends them between components as a Parcelable. isSmallImage compares the size
 * against a fixed threshold, and toString gives a form for debugging.
 */
package com.sollenex.business.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PicSize implements Parcelable {

    @Expose
    private int width;

    @Expose
    private int height;

    public PicSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    protected PicSize(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A picture whose sides are both under SMALL_IMAGE_SIZE px (a face, an icon) is shown without
     * the logo placeholder and without the GIF tag.
     */
    public boolean isSmallImage() {
        // Both sides must be positive, so a 0 size never counts as small, and the bound is
        // exclusive: 150x120 gives true, 200x120 gives false and 0x120 gives false.
        return width > 0 && height > 0 && width < SMALL_IMAGE_SIZE && height < SMALL_IMAGE_SIZE;
    }

    /**
     * As a static final int this is a compile-time constant, so isSmallImage can use it even
     * though it is declared below that method.
     */
    private static final int SMALL_IMAGE_SIZE = 200;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public String toString() {
        return "PicSize{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PicSize> CREATOR = new Parcelable.Creator<PicSize>() {
        @Override
        public PicSize createFromParcel(Parcel in) {
            return readPicSize(in);
        }

        @Override
        public PicSize[] newArray(int size) {
            return newPicSizeArray(size);
        }

        public PicSize readPicSize(Parcel in) {
            return new PicSize(in);
        }

        public PicSize[] newPicSizeArray(int size) {
            return new PicSize[size];
        }
    };
}
