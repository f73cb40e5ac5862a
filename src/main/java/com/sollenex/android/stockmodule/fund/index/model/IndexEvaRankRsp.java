/*
 * Holds one page of index valuation rankings, each item carrying PE, PB, their percentiles, ROE,
 * yields and timestamps. As a CodesParamProvider it joins index codes into a comma-separated
 * string. It returns false from isNeedColor, unlike ExtraGainRsp, GainListRsp, IndexEnhanceRsp and
 * IndexEnhanceDetailRsp. Its items are Parcelable on top of BaseResult, writing the parent's
 * fields first and then their own in a fixed order.
 */
package com.sollenex.android.stockmodule.fund.index.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;
import com.sollenex.temp.stock.BaseResult;

import java.util.List;

public class IndexEvaRankRsp  implements CodesParamProvider {
    /**
     * The value getTypeName returns for this response.
     */
    public static final String TYPE_EVA_RANK = "IndexEvaRankRsp";


    public int total_pages;
    public int total_items;
    public int size;
    public int current_page;
    public List<ItemsBean> items;

    public String getTypeName() {
        return TYPE_EVA_RANK;
    }

    @Override
    public String getCodesParam() {
        StringBuffer buffer = new StringBuffer();
        if (items == null || items.size() == 0) {
            return null;
        }
        for (ItemsBean model : items) {
            if (items.indexOf(model) < items.size() - 1) {
                buffer.append(model.index_code + ",");
            } else {
                buffer.append(model.index_code);
            }
        }
        return buffer.toString();
    }

    @Override
    public boolean isNeedColor() {
        return false;
    }

    public static class ItemsBean extends BaseResult implements Parcelable{
        //-- 判断是否有优惠标识
        public boolean hasCoupon = false;

        public int id;
        public String index_code;//指数代码
        public String name;
        public double pe;
        public double pb;
        public double yeild;
        public double bond_yeild;
        public long ts;
        public String eva_type;
        public long begin_at;
        public double pe_percentile;
        public double pb_percentile;
        public double roe;

        public int created_at;
        public int updated_at;
        public String url;
        public int eva_type_int;


        protected ItemsBean(Parcel in) {
            // The parent reads its part first, matching writeToParcel, which calls super before
            // writing. Every field after it is read in exactly the write order, including
            // bond_yeild after url, so a change to one sequence must be made to the other.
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

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the parent's fields first so that super(in) in the parcel constructor
            // consumes them before the fields of this class.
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
}
