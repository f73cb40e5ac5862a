/*
 * Describes a plan for a confirmation step, with its name, code, type, risk level and description,
 * together with two lists of titled Item rows, funds and items. It makes the whole tree
 * Parcelable. Each Item writes and reads itself, and the outer object writes both lists through
 * Item's own parcel methods, so the two levels must stay in step.
 */
package com.sollenex.fund.commonlib.model.plan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlanConfirmInfo implements Parcelable {

    /**
     * items : [{"title":"单据名称","type":1,"explain":"123123","explain_color":"#9B9B9B","choose":["lisi"]}]
     * funds : [{"title":"单据名称","type":1,"explain":"123123","explain_color":"#9B9B9B","choose":["lisi"]}]
     * plan_desc : 长期持有者&nbsp;&nbsp;&nbsp;3倍收益率&nbsp;&nbsp;&nbsp;偏股备选
     * plan_type : plmp
     * plan_code : SM1421
     * risk_level : 2
     * plan_name : 偏股混合（002231）
     */
    public String plan_desc;
    public String plan_type;
    public String plan_code;
    public int risk_level;
    public String plan_name;
    public List<Item> funds;
    public List<Item> items;

    public PlanConfirmInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One row with a title, an int type, explanation text, a color string for it (a hex value such
     * as #9B9B9B in the sample) and a list of chosen strings.
     */
    public static class Item implements Parcelable {
        /**
         * title : 单据名称
         * type : 1
         * explain : 123123
         * explain_color : #9B9B9B
         * choose : ["lisi"]
         */
        public String title;
        public int type;
        public String explain;
        public String explain_color;
        public List<String> choose;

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
            // The string list is read back by createStringArrayList, which builds a new ArrayList
            // for the restored Item.
            dest.writeStringList(this.choose);
        }

        public Item() {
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.plan_desc);
        dest.writeString(this.plan_type);
        dest.writeString(this.plan_code);
        dest.writeInt(this.risk_level);
        dest.writeString(this.plan_name);
        // funds is written before items and read back in that same order. createTypedArrayList
        // uses Item.CREATOR to rebuild each element.
        dest.writeTypedList(this.funds);
        dest.writeTypedList(this.items);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, the risk level
     * int, the name string, and then the two Item lists.
     */
    protected PlanConfirmInfo(Parcel in) {
        this.plan_desc = in.readString();
        this.plan_type = in.readString();
        this.plan_code = in.readString();
        this.risk_level = in.readInt();
        this.plan_name = in.readString();
        this.funds = in.createTypedArrayList(Item.CREATOR);
        this.items = in.createTypedArrayList(Item.CREATOR);
    }

    public static final Creator<PlanConfirmInfo> CREATOR = new Creator<PlanConfirmInfo>() {
        @Override
        public PlanConfirmInfo createFromParcel(Parcel source) {
            return new PlanConfirmInfo(source);
        }

        @Override
        public PlanConfirmInfo[] newArray(int size) {
            return new PlanConfirmInfo[size];
        }
    };
}
