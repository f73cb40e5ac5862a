/*
 * Models one cash-flow entry of a trading account: its settlement time, title, amount and currency
 * kept as strings, and an optional detail block of name and value rows. Gson fills it from JSON,
 * and the nested StatementDetail and DetailContent classes carry the rows. compareTo delegates to
 * compareByTimestamp, so sorting puts the newest entry first. All three classes are Parcelable,
 * and each writer must keep the same field order as its matching constructor.
 */
package com.sollenex.xueying.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * 流水
 */
public class Statement implements Parcelable, Comparable {

    // 结算/交收 时间
    @Expose
    private long listTimestamp;

    // 流水描述。例如：证券名称 委托类型，出入金，利息，打新等的描述
    @Expose
    private String listTitle;

    // 流水金额
    @Expose
    private String listAmount;

    // 货币
    @Expose
    private String listCurrency;

    // 企业行为类型描述信息
    @Expose
    private String listDesc;

    // 交收时间
    @Expose
    private String listDate;

    // 流水类型(结算|交收)
    @Expose
    private String listOther;

    // 流水详情类型。例如：现金|股票等
    @Expose
    private String marketType;

    // 流水详情
    @Expose
    private StatementDetail detail;

    /**
     * Statement uses the raw Comparable type, so the argument is cast to Statement, and passing
     * any other type throws ClassCastException. Collections.sort on a list of statements therefore
     * orders it newest first.
     */
    @Override
    public int compareTo(@NonNull  Object o) {
        return this.compareByTimestamp((Statement)o);
    }

    // getter 部分
    public long getListTimestamp() {
        return listTimestamp;
    }

    public String getListTitle() {
        return listTitle;
    }

    public String getListAmount() {
        return listAmount;
    }

    public String getListCurrency() {
        return listCurrency;
    }

    public String getListDesc() {
        return listDesc;
    }

    public String getListDate() {
        return listDate;
    }

    public String getMarketType() {
        return marketType;
    }

    public StatementDetail getDetail() {
        return detail;
    }

    /**
     * Newer timestamps sort first. Example: this 2000, other 1000 returns -1, so this comes
     * before the other. Equal timestamps return 0.
     */
    public int compareByTimestamp(@NonNull Statement statement) {
        return Long.compare(statement.getListTimestamp(), this.listTimestamp);
    }

    /**
     * Reads the eight plain fields in the order writeToParcel writes them, then the nested detail.
     * readParcelable returns null for the detail when null was written.
     */
    public Statement(Parcel parcel) {
        this.listTimestamp = parcel.readLong();
        this.listTitle = parcel.readString();
        this.listAmount = parcel.readString();
        this.listCurrency = parcel.readString();
        this.listDesc = parcel.readString();
        this.listDate = parcel.readString();
        this.listOther = parcel.readString();
        this.marketType = parcel.readString();
        this.detail = parcel.readParcelable(StatementDetail.class.getClassLoader());
    }

    /**
     * Parcel uses this creator to rebuild single statements and arrays of them through the Parcel
     * constructor.
     */
    public static final Creator<Statement> CREATOR = new Creator<Statement>() {
        @Override
        public Statement createFromParcel(Parcel source) {
            return new Statement(source);
        }

        @Override
        public Statement[] newArray(int size) {
            return new Statement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field for field. writeParcelable records
     * the detail's class name before its fields, so the reader can find the matching creator
     * through the given class loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(listTimestamp);
        dest.writeString(listTitle);
        dest.writeString(listAmount);
        dest.writeString(listCurrency);
        dest.writeString(listDesc);
        dest.writeString(listDate);
        dest.writeString(listOther);
        dest.writeString(marketType);
        dest.writeParcelable(detail, flags);
    }


    /**
     * Holds a detail title, a date and the rows shown for one statement. Its Parcel form is the
     * title, then the date, then a typed list of DetailContent.
     */
    public static class StatementDetail implements Parcelable{
        @Expose
        private ArrayList<DetailContent> detailContent;

        @Expose
        private String detailTitle;

        @Expose
        private String detailDate;

        public ArrayList<DetailContent> getDetailContent() {
            return detailContent;
        }

        public StatementDetail(Parcel parcel){
            this.detailTitle = parcel.readString();
            this.detailDate = parcel.readString();
            // readTypedList fills an existing list and does not return a new one, so a list must
            // exist before the call.
            if (this.detailContent == null) {
                this.detailContent = new ArrayList<>();
            }
            parcel.readTypedList(this.detailContent, DetailContent.CREATOR);
        }

        public static final Creator<StatementDetail> CREATOR = new Creator<StatementDetail>() {
            @Override
            public StatementDetail createFromParcel(Parcel source) {
                return new StatementDetail(source);
            }

            @Override
            public StatementDetail[] newArray(int size) {
                return new StatementDetail[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(detailTitle);
            dest.writeString(detailDate);
            // writeTypedList writes only each row's fields and not its class name, which is why
            // the reader passes DetailContent.CREATOR explicitly.
            dest.writeTypedList(detailContent);
        }

        /**
         * One name and value row of a statement detail, parceled as the name, then the value.
         */
        public static class DetailContent implements Parcelable{
            @Expose
            private String detailContentName;

            @Expose
            private String detailContentValue;

            public String getDetailContentName() {
                return detailContentName;
            }

            public String getDetailContentValue() {
                return detailContentValue;
            }

            public DetailContent(Parcel parcel) {
                this.detailContentName = parcel.readString();
                this.detailContentValue = parcel.readString();
            }

            public static final Creator<DetailContent> CREATOR = new Creator<DetailContent>() {
                @Override
                public DetailContent createFromParcel(Parcel source) {
                    return new DetailContent(source);
                }

                @Override
                public DetailContent[] newArray(int size) {
                    return new DetailContent[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(detailContentName);
                dest.writeString(detailContentValue);
            }
        }
    }
}
