/*
 * Describes one page of ranked index valuation rows: the outer class carries the row list and page
 * counters and answers the IEvaluateRsp queries, while ItemsBean holds one row's valuation figures
 * and can travel through an Android Parcel. getCodesParam turns the loaded rows into one
 * comma-joined code string, and getTypeName tags the response with the class's simple name.
 */
package com.sollenex.fund.commonlib.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.temp.stock.BaseResult;

import java.util.List;

public class IndexEvaRankRsp implements IEvaluateRsp {
    /**
     * Resolves to "IndexEvaRankRsp", the class's simple name, and is the value getTypeName
     * returns.
     */
    public static final String TYPE_EVA_RANK = IndexEvaRankRsp.class.getSimpleName();

    /**
     * Stays null until filled; getCodesParam treats a null list and an empty list alike.
     */
    public List<ItemsBean> items;
    public int current_page;
    public int total_items;
    public int total_pages;
    public int size;

    public static class ItemsBean extends BaseResult implements Parcelable {
        public int id;
        public String index_code;
        public String name;
        public String date;
        public double pe;
        public double pb;
        public double pe_percentile;
        public double pb_percentile;
        public double roe;
        public double yeild;
        public long ts;
        public String eva_type;
        public int eva_type_int;
        public String url;
        public double bond_yeild;
        public Double peg = Double.NaN;
        public double pe_over_history;
        public double pb_over_history;
        public long begin_at;
        public int created_at;
        public int updated_at;
        public boolean pb_flag;

        public boolean hasCoupon=false;

        /**
         * Reads fields in exactly the order writeToParcel writes them, after BaseResult has
         * consumed its own part. Adding or moving a field means changing both methods in step, or
         * every later value is misread. Field initialisers run after super(in), so hasCoupon,
         * which is never written, comes back false, and the read overwrites peg's NaN default.
         */
        protected ItemsBean(Parcel in) {
            super(in);
            id = in.readInt();
            index_code = in.readString();
            name = in.readString();
            date = in.readString();
            pe = in.readDouble();
            pb = in.readDouble();
            pe_percentile = in.readDouble();
            pb_percentile = in.readDouble();
            roe = in.readDouble();
            yeild = in.readDouble();
            ts = in.readLong();
            eva_type = in.readString();
            eva_type_int = in.readInt();
            url = in.readString();
            bond_yeild = in.readDouble();
            peg = in.readDouble();
            pe_over_history = in.readDouble();
            pb_over_history = in.readDouble();
            begin_at = in.readLong();
            created_at = in.readInt();
            updated_at = in.readInt();
            pb_flag = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(id);
            dest.writeString(index_code);
            dest.writeString(name);
            dest.writeString(date);
            dest.writeDouble(pe);
            dest.writeDouble(pb);
            dest.writeDouble(pe_percentile);
            dest.writeDouble(pb_percentile);
            dest.writeDouble(roe);
            dest.writeDouble(yeild);
            dest.writeLong(ts);
            dest.writeString(eva_type);
            dest.writeInt(eva_type_int);
            dest.writeString(url);
            dest.writeDouble(bond_yeild);
            // A null peg is sent as 0, so the receiving copy sees 0 instead of null; a NaN peg
            // passes through as NaN.
            dest.writeDouble(peg == null ? 0f : peg.doubleValue());
            dest.writeDouble(pe_over_history);
            dest.writeDouble(pb_over_history);
            dest.writeLong(begin_at);
            dest.writeInt(created_at);
            dest.writeInt(updated_at);
            // The boolean travels as one byte, 1 or 0, and the read side turns it back with the !=
            // 0 test.
            dest.writeByte((byte) (pb_flag ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel in) {
                return new ItemsBean(in);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };
    }

    @Override
    public String getTypeName() {
        return TYPE_EVA_RANK;
    }

    @Override
    public String getCodesParam() {
        // Joins each row's index_code with commas and no trailing comma, so codes A, B, C give
        // "A,B,C". A null or empty list yields null, not an empty string, and a null code appears
        // as the text "null".
        StringBuffer param = new StringBuffer();
        if (items == null || items.size() == 0) {
            return null;
        }
        for (ItemsBean itemsBean : items) {
            if (items.indexOf(itemsBean) < items.size() - 1) {
                param.append(itemsBean.index_code + ",");
            } else {
                param.append(itemsBean.index_code);
            }
        }
        return param.toString();
    }

    @Override
    public boolean isNeedColor() {
        return false;
    }
}
