/*
 * Parcelable carrier for one optional string, mapped from the "_source" JSON key and exposed to
 * Gson. The parcel holds exactly that one string, written by writeToParcel and read back by the
 * Parcel constructor that CREATOR calls; any field added later must be written and read in the
 * same order.
 */
package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResult implements Parcelable {
    /**
     * 消息源
     */
    @Expose
    @SerializedName("_source")
    private String traceSource;

    public BaseResult() {
    }

    protected BaseResult(Parcel in) {
        traceSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traceSource);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<BaseResult> CREATOR = new Creator<BaseResult>() {
        @Override
        public BaseResult createFromParcel(Parcel in) {
            return new BaseResult(in);
        }

        @Override
        public BaseResult[] newArray(int size) {
            return new BaseResult[size];
        }
    };

    public String getTraceSource() {
        return traceSource;
    }

    public void setTraceSource(String traceSource) {
        this.traceSource = traceSource;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "traceSource='" + traceSource + '\'' +
                '}';
    }
}
