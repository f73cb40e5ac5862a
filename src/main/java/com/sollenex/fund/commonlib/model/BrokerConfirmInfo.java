/*
 * Holds a fund risk confirmation and passes it between components as a Parcelable: fund data plus
 * a list of prompt items, each with its own checkbox texts. The outer class and the nested Item
 * each write and read their fields in one fixed order. The outer class rebuilds the list through
 * Item.CREATOR, so the two classes stay linked.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BrokerConfirmInfo implements Parcelable {
    public String desc;//风险提示说明
    public String type;//风险提示
    public String code;//基金代码
    public int risk_level;//风险等级
    public long open_date;//开放日
    public String name;//基金名称
    public List<Item> items;//提示项
    public double yeild;//近一年年化收益
    public double income_yeild;//万份收益
    public String confirm_explain;//勾选项

    public BrokerConfirmInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.desc);
        dest.writeString(this.type);
        dest.writeString(this.code);
        dest.writeInt(this.risk_level);
        dest.writeLong(this.open_date);
        dest.writeString(this.name);
        // writeTypedList writes each Item through its own writeToParcel; a null list is written as
        // a marker and reads back as null.
        dest.writeTypedList(this.items);
        dest.writeDouble(this.yeild);
        dest.writeDouble(this.income_yeild);
        dest.writeString(this.confirm_explain);
    }

    protected BrokerConfirmInfo(Parcel in) {
        this.desc = in.readString();
        this.type = in.readString();
        this.code = in.readString();
        this.risk_level = in.readInt();
        this.open_date = in.readLong();
        this.name = in.readString();
        // Must keep the same position as writeTypedList, between name and yeild.
        this.items = in.createTypedArrayList(Item.CREATOR);
        this.yeild = in.readDouble();
        this.income_yeild = in.readDouble();
        this.confirm_explain = in.readString();
    }

    public static final Creator<BrokerConfirmInfo> CREATOR = new Creator<BrokerConfirmInfo>() {
        @Override
        public BrokerConfirmInfo createFromParcel(Parcel source) {
            return new BrokerConfirmInfo(source);
        }

        @Override
        public BrokerConfirmInfo[] newArray(int size) {
            return new BrokerConfirmInfo[size];
        }
    };

    /**
     * Parceled on its own, so it can also be passed alone; its CREATOR is what the outer class
     * uses to rebuild items.
     */
    public static class Item implements Parcelable {
        public String title;//标题
        public int type;//提示类型
        public String explain;//提示信息
        public String explain_color;//提示信息颜色
        public List<String> choose;//勾选框

        public Item() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeInt(this.type);
            dest.writeString(this.explain);
            dest.writeString(this.explain_color);
            // writeStringList pairs with createStringArrayList, which yields null when a null list
            // was written.
            dest.writeStringList(this.choose);
        }

        protected Item(Parcel in) {
            this.title = in.readString();
            this.type = in.readInt();
            this.explain = in.readString();
            this.explain_color = in.readString();
            this.choose = in.createStringArrayList();
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
