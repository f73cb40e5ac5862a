/*
 * Pairs an album id with a tab index, parsed from the JSON keys album_id and tab_index, and passes
 * the pair between components through a Parcel. It has no public constructor, so instances come
 * either from Gson or from CREATOR. The Parcel constructor reads a long and then an int, matching
 * writeToParcel.
 */
package com.sollenex.android.community.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlbumTabStrategy implements Parcelable {
    @Expose
    @SerializedName("album_id")
    private long albumId;
    @Expose
    @SerializedName("tab_index")
    private int tabIndex;

    protected AlbumTabStrategy(Parcel in) {
        albumId = in.readLong();
        tabIndex = in.readInt();
    }

    public static final Creator<AlbumTabStrategy> CREATOR = new Creator<AlbumTabStrategy>() {
        @Override
        public AlbumTabStrategy createFromParcel(Parcel in) {
            return new AlbumTabStrategy(in);
        }

        @Override
        public AlbumTabStrategy[] newArray(int size) {
            return new AlbumTabStrategy[size];
        }
    };

    public long getAlbumId() {
        return albumId;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here, albumId and then tabIndex, must stay the same as the reads in the Parcel
        // constructor.
        parcel.writeLong(albumId);
        parcel.writeInt(tabIndex);
    }
}
