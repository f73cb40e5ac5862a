/*
 * Holds the series behind a valuation chart: dated pe, pb and roe points plus named horizontal
 * reference lines, filled from JSON through Gson and passed between Android components as a
 * Parcel. writeToParcel sends the four lists in a fixed order, and the Parcel constructor reads
 * them back in that same order. Each element goes through its own bean's writeToParcel and
 * CREATOR. Each bean writes its fields with writeValue and reads them with readValue, so every
 * value carries a type tag.
 */
package com.sollenex.fund.commonlib.model.growth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EvaGrowth implements Parcelable{

    @Expose
    @SerializedName("index_eva_pe_growths")
    public List<IndexEvaPeGrowthsBean> indexEvaPeGrowthsBeans = new ArrayList<>();
    @Expose
    @SerializedName("index_eva_pb_growths")
    public List<IndexEvaPbGrowthsBean> indexEvaPbGrowthsBeans = new ArrayList<>();
    @Expose
    @SerializedName("index_eva_roe_growths")
    public List<IndexEvaRoeGrowthsBean> indexEvaRoeGrowthsBeans = new ArrayList<>();
    @Expose
    @SerializedName("horizontal_lines")
    public List<HorizontalLinesBean> horizontalLinesBeans = new ArrayList<>();

    public EvaGrowth() {
    }

    /**
     * The lists already exist when this body runs, because field initialisers run first, and
     * readList appends into them. The four reads must stay in writeToParcel's order: a Parcel has
     * no field names, so swapping two reads would put elements into the wrong list.
     */
    protected EvaGrowth(Parcel in) {
        in.readList(indexEvaPeGrowthsBeans,IndexEvaPeGrowthsBean.class.getClassLoader());
        in.readList(indexEvaPbGrowthsBeans,IndexEvaPbGrowthsBean.class.getClassLoader());
        in.readList(indexEvaRoeGrowthsBeans,IndexEvaRoeGrowthsBean.class.getClassLoader());
        in.readList(horizontalLinesBeans,HorizontalLinesBean.class.getClassLoader());
    }

    public static final Creator<EvaGrowth> CREATOR = new Creator<EvaGrowth>() {
        @Override
        public EvaGrowth createFromParcel(Parcel in) {
            return new EvaGrowth(in);
        }

        @Override
        public EvaGrowth[] newArray(int size) {
            return new EvaGrowth[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores the size and then each element through writeValue, which for a
        // Parcelable element records its class name so readList can find the matching CREATOR with
        // the class loader passed on read.
        dest.writeList(indexEvaPeGrowthsBeans);
        dest.writeList(indexEvaPbGrowthsBeans);
        dest.writeList(indexEvaRoeGrowthsBeans);
        dest.writeList(horizontalLinesBeans);
    }

    public static class IndexEvaRoeGrowthsBean implements Parcelable{

        @Expose
        @SerializedName("roe")
        public double roe;
        @Expose
        @SerializedName("ts")
        public long ts;
        /**
         * Casts the boxed values back. writeToParcel autoboxes the double and long it writes to
         * Double and Long, so the casts match, and the values written are never null, so unboxing
         * them succeeds.
         */
        protected IndexEvaRoeGrowthsBean(Parcel in) {
            roe = (Double)in.readValue(Double.class.getClassLoader());
            ts = (Long)in.readValue(Long.class.getClassLoader());
        }

        public IndexEvaRoeGrowthsBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue tags each value with its type, which costs more bytes than writeDouble or
            // writeLong but keeps the write side symmetric with readValue.
            dest.writeValue(roe);
            dest.writeValue(ts);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<IndexEvaRoeGrowthsBean> CREATOR = new Creator<IndexEvaRoeGrowthsBean>() {
            @Override
            public IndexEvaRoeGrowthsBean createFromParcel(Parcel in) {
                return new IndexEvaRoeGrowthsBean(in);
            }

            @Override
            public IndexEvaRoeGrowthsBean[] newArray(int size) {
                return new IndexEvaRoeGrowthsBean[size];
            }
        };
    }

    /**
     * Same layout as IndexEvaRoeGrowthsBean, with pe in place of roe: one value and its ts,
     * written and read as tagged boxed values.
     */
    public static class IndexEvaPeGrowthsBean implements Parcelable  {
        @Expose
        @SerializedName("pe")
        public double pe;
        @Expose
        @SerializedName("ts")
        public long ts;

        protected IndexEvaPeGrowthsBean(Parcel in) {
            pe = (Double)in.readValue(Double.class.getClassLoader());
            ts = (Long)in.readValue(Long.class.getClassLoader());
        }

        public IndexEvaPeGrowthsBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(pe);
            dest.writeValue(ts);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<IndexEvaPeGrowthsBean> CREATOR = new Creator<IndexEvaPeGrowthsBean>() {
            @Override
            public IndexEvaPeGrowthsBean createFromParcel(Parcel in) {
                return new IndexEvaPeGrowthsBean(in);
            }

            @Override
            public IndexEvaPeGrowthsBean[] newArray(int size) {
                return new IndexEvaPeGrowthsBean[size];
            }
        };
    }

    /**
     * Same pattern again for pb; the read order, pb then ts, must match the write order.
     */
    public static class IndexEvaPbGrowthsBean implements Parcelable {
        @Expose
        @SerializedName("pb")
        public double pb;
        @Expose
        @SerializedName("ts")
        public long ts;
        protected IndexEvaPbGrowthsBean(Parcel in) {
            pb = (Double)in.readValue(Double.class.getClassLoader());
            ts = (Long)in.readValue(Long.class.getClassLoader());
        }

        public IndexEvaPbGrowthsBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(pb);
            dest.writeValue(ts);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<IndexEvaPbGrowthsBean> CREATOR = new Creator<IndexEvaPbGrowthsBean>() {
            @Override
            public IndexEvaPbGrowthsBean createFromParcel(Parcel in) {
                return new IndexEvaPbGrowthsBean(in);
            }

            @Override
            public IndexEvaPbGrowthsBean[] newArray(int size) {
                return new IndexEvaPbGrowthsBean[size];
            }
        };
    }

    public static class HorizontalLinesBean implements Parcelable {
        @Expose
        @SerializedName("line_name")
        public String lineName;
        /**
         * Boxed, so a line without a value stays null; writeValue and readValue carry that null
         * through the Parcel unchanged.
         */
        @Expose
        @SerializedName("line_value")
        public Double lineValue;
        @Expose
        @SerializedName("line_color")
        public String lineColor;

        /**
         * Reads name, value and colour in the order writeToParcel writes them; the casts accept
         * null here because every field is a reference type.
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
