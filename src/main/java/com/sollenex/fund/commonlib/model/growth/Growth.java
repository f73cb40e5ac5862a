/*
 * Holds chart data for growth curves: an array of line descriptors and three arrays of untyped
 * JSON objects, plus a Parcelable reference-line bean with the same fields and Parcel layout as
 * EvaGrowth.HorizontalLinesBean.
 */
package com.sollenex.fund.commonlib.model.growth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Growth {

    public GrowthLines[] growthLines;

    /**
     * Kept as raw JsonObject arrays, so callers read each point's members by key themselves.
     */
    public JsonObject[] fundNavGrowth;
    public JsonObject[] symbolNavGrowth;
    public JsonObject[] incomeLine;

    public static class GrowthLines {
        /**
         * Both fields start as empty strings, so a GrowthLines built with new holds null only if a
         * caller assigns it.
         */
        public String lineName = "";
        public String lineKey = "";
    }


    public static class HorizontalLinesBean implements Parcelable {
        @Expose
        @SerializedName("line_name")
        public String lineName;
        @Expose
        @SerializedName("line_value")
        public Double lineValue;
        @Expose
        @SerializedName("line_color")
        public String lineColor;

        /**
         * Reads name, value and colour in the order writeToParcel writes them; a null in any field
         * survives the round trip.
         */
        protected HorizontalLinesBean(Parcel in) {
            lineName = (String)in.readValue(String.class.getClassLoader());
            lineValue = (Double)in.readValue(Double.class.getClassLoader());
            lineColor = (String)in.readValue(String.class.getClassLoader());
        }

        public HorizontalLinesBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(lineName);
            dest.writeValue(lineValue);
            dest.writeValue(lineColor);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<HorizontalLinesBean> CREATOR = new Creator<HorizontalLinesBean>() {
            @Override
            public HorizontalLinesBean createFromParcel(Parcel in) {
                return new HorizontalLinesBean(in);
            }

            @Override
            public HorizontalLinesBean[] newArray(int size) {
                return new HorizontalLinesBean[size];
            }
        };
    }
}
