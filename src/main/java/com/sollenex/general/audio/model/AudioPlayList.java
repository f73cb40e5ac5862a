/*
 * Parcelable playback state for a play list: its id, item count, current play index, the shuffle
 * and loop switches, and the time it was made. The constructor stamps that time from
 * System.currentTimeMillis, and writeToParcel carries the stamp along, so a copy rebuilt from a
 * Parcel keeps the original time instead of taking a new one. Shuffle is set only by the
 * constructor and the Parcel.
 */
package com.sollenex.general.audio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioPlayList implements Parcelable {
    /**
     * Holds the playListId passed to the constructor; getPlayListId returns it, not getCreatedAt.
     */
    private long    createdAt;
    /**
     * Creation time in epoch milliseconds, returned by getCreatedAt.
     */
    private long    createdAt2;
    private int     itemCount;
    private int     playIndex;
    private boolean shuffle;
    private boolean loop;

    public AudioPlayList(long playListId, int itemCount, int playIndex, boolean shuffle, boolean loop) {
        this.createdAt = playListId;
        this.itemCount = itemCount;
        this.playIndex = playIndex;
        this.shuffle = shuffle;
        this.loop = loop;
        this.createdAt2 = System.currentTimeMillis();
    }

    public long getCreatedAt() {
        return createdAt2;
    }

    public long getPlayListId() {
        return createdAt;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public static final Creator<AudioPlayList> CREATOR = new Creator<AudioPlayList>() {
        @Override
        public AudioPlayList createFromParcel(Parcel in) {
            return new AudioPlayList(in);
        }

        @Override
        public AudioPlayList[] newArray(int size) {
            return new AudioPlayList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createdAt);
        dest.writeInt(itemCount);
        dest.writeInt(playIndex);
        // Each boolean goes out as one byte, 1 or 0, and the Parcel constructor treats any nonzero
        // byte as true.
        dest.writeByte((byte) (shuffle?1:0));
        dest.writeByte((byte) (loop?1:0));
        dest.writeLong(createdAt2);
    }

    protected AudioPlayList(Parcel in) {
        createdAt = in.readLong();
        itemCount = in.readInt();
        playIndex = in.readInt();
        shuffle = in.readByte() != 0;
        loop = in.readByte() != 0;
        createdAt2 = in.readLong();
    }
}
