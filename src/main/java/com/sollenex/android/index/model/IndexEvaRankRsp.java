/*
 * Holds one page of a paged list of index rows with numeric pe, pb, percentile and related values.
 * It tags itself with TYPE_EVA_RANK and asks for no color. The outer response is not Parcelable,
 * but each row is. ItemsBean extends BaseResult, and both its Parcel constructor and writeToParcel
 * first hand the parcel to BaseResult, then read or write the row's own fields in one fixed
 * sequence. Rows are rebuilt through CREATOR.
 */
package com.sollenex.android.index.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.android.community.model.BaseResult;
import com.sollenex.android.index.protocols.DetailData;

import java.util.List;

public class IndexEvaRankRsp implements DetailData {

    public static final String TYPE_EVA_RANK = IndexEvaRankRsp.class.getSimpleName();

    public int current_page;
    public int total_pages;
    public int size;
    public int total_items;
    public List<ItemsBean> items;

    public String getTypeName() {
        return TYPE_EVA_RANK;
    }

    @Override
    public boolean isNeedColor() {
        return false;
    }

    public static class ItemsBean extends BaseResult implements Parcelable {

        public int id;
        public String index_code;
        public String name;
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
        public long begin_at;
        public int created_at;
        public int updated_at;

        /**
         * Reads in exactly the order writeToParcel writes: BaseResult's part first via super(in),
         * then id through updated_at. Parcel data carries no field names, so moving, adding or
         * removing a read without the matching write shifts every later value; for example,
         * reading pb before pe would swap the two.
         */
        protected ItemsBean(Parcel in) {
            super(in);
            id = in.readInt();
            index_code = in.readString();
            name = in.readString();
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
            begin_at = in.readLong();
            created_at = in.readInt();
            updated_at = in.readInt();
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay first, because the Parcel constructor calls super(in) before it reads this
            // class's fields.
            super.writeToParcel(dest, flags);
            dest.writeInt(id);
            dest.writeString(index_code);
            dest.writeString(name);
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
            dest.writeLong(begin_at);
            dest.writeInt(created_at);
            dest.writeInt(updated_at);
        }
    }
}
