/*
 * Models the valuation history of an index for charting. It holds three time series (PE, PB and
 * ROE), each point a value with a ts timestamp, plus a list of named, colored horizontal reference
 * lines. Gson fills it from JSON keys such as index_eva_pe_growths, and Parcelable lets it be
 * written to and rebuilt from a Parcel. Each nested bean writes its fields with writeValue and
 * reads them back with readValue in the same order. The outer object writes its four lists in a
 * fixed order that its parcel constructor reads back identically, so reordering one side misreads
 * every later field.
 */
package com.sollenex.android.stockmodule.fund.index.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Growth implements Parcelable {

    /**
     * The lists start empty, not null, so the parcel constructor can read into them and a JSON
     * reply missing a key still leaves an empty list.
     */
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

    public static class IndexEvaPeGrowthsBean implements Parcelable {

        @Expose
        @SerializedName("pe")
        public  double pe;
        @Expose
        @SerializedName("ts")
        public  long ts;

        protected IndexEvaPeGrowthsBean(Parcel in) {
            // writeValue stored pe as a boxed Double and ts as a boxed Long, so each is cast back
            // and unboxed in the order it was written.
            pe = (Double) in.readValue(double.class.getClassLoader());
            ts = (Long) in.readValue(long.class.getClassLoader());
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

        /**
         * Lets the framework rebuild beans, and arrays of them, from a parcel through the
         * protected constructor.
         */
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

    public static class IndexEvaPbGrowthsBean implements Parcelable{


        @Expose
        @SerializedName("pb")
        public  double pb;
        @Expose
        @SerializedName("ts")
        public  long ts;

        protected IndexEvaPbGrowthsBean(Parcel in) {
            // Same scheme as the PE bean: pb then ts, boxed on write and unboxed here.
            pb = (Double) in.readValue(double.class.getClassLoader());
            ts = (Long) in.readValue(long.class.getClassLoader());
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

        public IndexEvaPbGrowthsBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(pb);
            dest.writeValue(ts);
        }
    }

    public static class IndexEvaRoeGrowthsBean  implements Parcelable {


        @Expose
        @SerializedName("roe")
        public  double roe;
        @Expose
        @SerializedName("ts")
        public  long ts;

        protected IndexEvaRoeGrowthsBean(Parcel in) {
            // Reads roe then ts, matching writeToParcel below.
            roe = (Double) in.readValue(double.class.getClassLoader());
            ts = (Long) in.readValue(long.class.getClassLoader());
        }

        public IndexEvaRoeGrowthsBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(roe);
            dest.writeValue(ts);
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

    public static class HorizontalLinesBean implements Parcelable{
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
         * Reads name, value and color in the order writeToParcel writes them.
         */
        protected HorizontalLinesBean(Parcel in) {
            lineName = (String) in.readValue(String.class.getClassLoader());
            lineValue = (Double) in.readValue(Double.class.getClassLoader());
            lineColor = (String) in.readValue(String.class.getClassLoader());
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

        public HorizontalLinesBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(lineName);
            dest.writeValue(lineValue);
            dest.writeValue(lineColor);
        }
    }


    public Growth() {
    }

    protected Growth(Parcel in) {
        // readList appends into the empty lists set up by the field initializers; the class
        // loaders let the nested beans be found by class when they are rebuilt.
        in.readList(this.indexEvaPeGrowthsBeans, IndexEvaPeGrowthsBean.class.getClassLoader());
        in.readList(this.indexEvaPbGrowthsBeans, IndexEvaPbGrowthsBean.class.getClassLoader());
        in.readList(this.indexEvaRoeGrowthsBeans, IndexEvaRoeGrowthsBean.class.getClassLoader());
        in.readList(this.horizontalLinesBeans, HorizontalLinesBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor: PE, PB, ROE, then horizontal lines.
        dest.writeList(this.indexEvaPeGrowthsBeans);
        dest.writeList(this.indexEvaPbGrowthsBeans);
        dest.writeList(this.indexEvaRoeGrowthsBeans);
        dest.writeList(this.horizontalLinesBeans);
    }

    public static final Creator<Growth> CREATOR = new Creator<Growth>() {
        @Override
        public Growth createFromParcel(Parcel in) {
            return new Growth(in);
        }

        @Override
        public Growth[] newArray(int size) {
            return new Growth[size];
        }
    };
}
