/*
 * Carries one H5 action, its data string and an int code between processes as a Parcelable.
 * Instances made with the public constructor take their serial number from a shared, synchronized
 * counter. Instances rebuilt from a parcel keep the serial that was written, through the private
 * constructor, and do not advance the counter. The parcel layout is fixed: serial, action, data,
 * then code.
 */
package com.sollenex.android.base.h5;

import android.os.Parcel;
import android.os.Parcelable;

public class H5Event implements Parcelable {
    private static int serialCounter = 0;
    private String action;
    private String data;
    /**
     * Stays -1 until setCode is called or a parcel supplies a value.
     */
    private int code = -1;
    private int serialNumber;
    public static final Creator<H5Event> CREATOR = new Creator() {
        @Override
        public H5Event createFromParcel(Parcel source) {
            return this.readFromParcel(source);
        }

        @Override
        public H5Event[] newArray(int size) {
            return this.createArray(size);
        }

        // Must read in exactly the order writeToParcel writes. Using the private constructor keeps
        // the sent serial and leaves the shared counter untouched.
        public H5Event readFromParcel(Parcel in) {
            int sn = in.readInt();
            H5Event t = new H5Event(sn);
            t.action = in.readString();
            t.data = in.readString();
            t.code = in.readInt();
            return t;
        }

        public H5Event[] createArray(int size) {
            return new H5Event[size];
        }
    };

    /**
     * Increments first, then wraps: when the counter reaches 10000 it is reset, so this returns 0.
     * Serials therefore run 1 to 9999, then 0, 1 and onward. The class-level lock stops two
     * threads from reading the same step of the counter.
     */
    public static synchronized int nextSerialNumber() {
        if(++serialCounter == 10000) {
            serialCounter = 0;
        }

        return serialCounter;
    }

    private H5Event(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public H5Event() {
        this.serialNumber = nextSerialNumber();
    }

    public int getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String toString() {
        // A null action or data prints as empty text. For example, serial 5 with action "a" and no
        // data gives H5Event[5:a:].
        return String.format("H5Event[%d:%s:%s]", new Object[]{Integer.valueOf(this.serialNumber), this.action != null?this.action:"", this.data != null?this.data:""});
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.serialNumber);
        out.writeString(this.action);
        out.writeString(this.data);
        out.writeInt(this.code);
    }
}
