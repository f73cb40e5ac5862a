/*
 * Generic response envelope holding a payload of type T with a result code, message and detail,
 * read by Gson from @Expose fields and also carried through Android parcels.
 */
package com.sollenex.android.live.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * 通用返回结果对象
 */
public class LiveResult<T> implements Parcelable {
    @Expose
    private T data;
    @Expose
    private String message;
    @Expose
    private int resultCode;
    @Expose
    private String detail;

    /**
     * Only resultCode, message and detail cross the parcel, read in the same order writeToParcel
     * writes them; data is never written, so a result rebuilt here has null data.
     */
    protected LiveResult(Parcel in) {
        resultCode = in.readInt();
        message = in.readString();
        detail = in.readString();
    }

    public T getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeString(message);
        dest.writeString(detail);
    }

    public static final Creator<LiveResult> CREATOR = new Creator<LiveResult>() {
        @Override
        public LiveResult createFromParcel(Parcel in) {
            return new LiveResult(in);
        }

        @Override
        public LiveResult[] newArray(int size) {
            return new LiveResult[size];
        }
    };
}
