package com.sollenex.android.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrino.messageplatform.io.Command;

/**
 * A read receipt as the app passes it on (MessageSubjects.readSubject): fromId read the talk toId
 * up to timestamp. Parcelable, as the chat screen receives receipts in a broadcast's extra_reads.
 */
public class Read implements Parcelable {
    private final long fromId;
    private final long toId;
    private final long timestamp;

    public Read(Command.Read command) {
        this.fromId = command.getFromId();
        this.toId = command.getToId();
        this.timestamp = command.getTimestamp();
    }

    private Read(Parcel in) {
        this.fromId = in.readLong();
        this.toId = in.readLong();
        this.timestamp = in.readLong();
    }

    public static final Creator<Read> CREATOR = new Creator<Read>() {
        @Override
        public Read createFromParcel(Parcel in) {
            return new Read(in);
        }

        @Override
        public Read[] newArray(int size) {
            return new Read[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fromId);
        dest.writeLong(toId);
        dest.writeLong(timestamp);
    }

    public long getFromId() {
        return fromId;
    }

    public long getToId() {
        return toId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
