/*
 * Models a plan's trading parameters and makes them, along with every nested list element type,
 * Parcelable for passing between Android components. The outer class writes its fields in one
 * fixed sequence, and the Parcel constructor reads them back in that same sequence. Lists and
 * nested objects are handed to the nested classes' CREATORs and writeToParcel methods. Dividend,
 * Contract, Strategy, Fund, PlanRates and TradeMap each follow the same pattern on a smaller
 * scale, and TradeMap also binds its two lists to JSON keys through Gson annotations.
 */
package com.sollenex.fund.commonlib.model.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlanTradeInfoRsp implements Parcelable {


    /**
     * These are the values of the int status field; unlike PlanInfo, status here is numeric rather
     * than a string.
     */
    public static final int ON_SALE = 1;
    public static final int PAUSE_SALE = 2;

    public String curWorkDay;
    // 自主控仓 用于排队建仓
    public double max;
    public double min;
    public double dailyLimit;
    public double minHold;
    public String planCode;
    public String planName;
    public int riskLevel;
    public String desc;
    public List<Contract> contracts;
    public List<Strategy> strategies;
    public List<Fund> funds;
    public List<String> sellRatio;
    public float market_value;
    public String cur_nav_date;
    public String hint;

    public List<Dividend> dividend_way;

    public List<String> detail;
    public String balance_condition;
    public boolean second_buy;
    public int status;
    public String statusDesc;
    public TradeMap trade_map;
    public String open_redeem_day;
    /**
     * Starts at -1 instead of 0, and the int is parcelled as is, so -1 survives a round trip
     * unchanged.
     */
    public int open_redeem_day_of_month = -1;
    public boolean hide_transform;
    public boolean can_do_sale;

    public PlanRates planRates;
    /**
     * createFromParcel delegates to the protected Parcel constructor; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<PlanTradeInfoRsp> CREATOR = new Creator<PlanTradeInfoRsp>() {
        @Override
        public PlanTradeInfoRsp createFromParcel(Parcel in) {
            return new PlanTradeInfoRsp(in);
        }

        @Override
        public PlanTradeInfoRsp[] newArray(int size) {
            return new PlanTradeInfoRsp[size];
        }
    };

    public boolean need_show_rate;
    public long query_date;
    public long confirm_date;
    public String tip;


    public PlanTradeInfoRsp(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, which differs from
     * declaration order (dailyLimit and minHold, for example, come late). Any new field must be
     * added at the same position in both methods, or every later read shifts.
     */
    protected PlanTradeInfoRsp(Parcel in) {
        curWorkDay = in.readString();
        max = in.readDouble();
        min = in.readDouble();
        planCode = in.readString();
        planName = in.readString();
        riskLevel = in.readInt();
        desc = in.readString();
        // createTypedArrayList returns null when a null list was written, so null lists stay null;
        // each element is rebuilt through its nested class's CREATOR.
        contracts = in.createTypedArrayList(Contract.CREATOR);
        strategies = in.createTypedArrayList(Strategy.CREATOR);
        funds = in.createTypedArrayList(Fund.CREATOR);
        sellRatio = in.createStringArrayList();
        market_value = in.readFloat();
        cur_nav_date = in.readString();
        hint = in.readString();
        dividend_way = in.createTypedArrayList(Dividend.CREATOR);
        // Booleans travel as a single byte, and any nonzero byte reads back as true.
        second_buy = in.readByte() != 0;
        status = in.readInt();
        statusDesc = in.readString();
        open_redeem_day = in.readString();
        balance_condition = in.readString();
        // readParcelable needs a class loader to resolve PlanRates from the class name written
        // with it; a null written by writeParcelable reads back as null.
        planRates = in.readParcelable(PlanRates.class.getClassLoader());
        open_redeem_day_of_month = in.readInt();
        dailyLimit = in.readDouble();
        hide_transform = in.readByte() != 0;
        need_show_rate = in.readByte() != 0;
        can_do_sale = in.readByte() != 0;
        query_date = in.readLong();
        confirm_date = in.readLong();
        minHold = in.readDouble();
        tip = in.readString();
        // Resolved through TradeMap's class loader in the same way as planRates; a null trade_map
        // stays null.
        trade_map = in.readParcelable(TradeMap.class.getClassLoader());
        detail = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(curWorkDay);
        dest.writeDouble(max);
        dest.writeDouble(min);
        dest.writeString(planCode);
        dest.writeString(planName);
        dest.writeInt(riskLevel);
        dest.writeString(desc);
        // writeTypedList writes a null list as a null marker, and writes each element through its
        // own writeToParcel.
        dest.writeTypedList(contracts);
        dest.writeTypedList(strategies);
        dest.writeTypedList(funds);
        dest.writeStringList(sellRatio);
        dest.writeFloat(market_value);
        dest.writeString(cur_nav_date);
        dest.writeString(hint);
        dest.writeTypedList(dividend_way);
        // Written as 1 for true and 0 for false, to match the readByte() != 0 test in the
        // constructor.
        dest.writeByte((byte) (second_buy ? 1 : 0));
        dest.writeInt(status);
        dest.writeString(statusDesc);
        dest.writeString(open_redeem_day);
        dest.writeString(balance_condition);
        // writeParcelable records the object's class name before its contents, which is why the
        // reader must supply a class loader.
        dest.writeParcelable(planRates, flags);
        dest.writeInt(open_redeem_day_of_month);
        dest.writeDouble(dailyLimit);
        dest.writeByte((byte) (hide_transform ? 1 : 0));
        dest.writeByte((byte) (need_show_rate ? 1 : 0));
        dest.writeByte((byte) (can_do_sale ? 1 : 0));
        dest.writeLong(query_date);
        dest.writeLong(confirm_date);
        dest.writeDouble(minHold);
        dest.writeString(tip);
        dest.writeParcelable(trade_map, flags);
        // detail is written last, so the constructor must read it last as well.
        dest.writeStringList(detail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two strings parcelled as type then desc; the public no-arg constructor is for direct
     * construction, and the protected one is used only by CREATOR.
     */
    public static class Dividend implements Parcelable {
        public String type;
        public String desc;
        public static final Creator<Dividend> CREATOR = new Creator<Dividend>() {
            @Override
            public Dividend createFromParcel(Parcel in) {
                return new Dividend(in);
            }

            @Override
            public Dividend[] newArray(int size) {
                return new Dividend[size];
            }
        };

        public Dividend() {}

        protected Dividend(Parcel in) {
            type = in.readString();
            desc = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(desc);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Has the same fields and parcel order (desc, period, unit) as Strategy but is a distinct
     * type; contracts is rebuilt with Contract.CREATOR and strategies with Strategy.CREATOR.
     */
    public static class Contract implements Parcelable {
        public String desc;
        public String period;
        public String unit;

        public static final Creator<Contract> CREATOR = new Creator<Contract>() {
            @Override
            public Contract createFromParcel(Parcel in) {
                return new Contract(in);
            }

            @Override
            public Contract[] newArray(int size) {
                return new Contract[size];
            }
        };

        public Contract() {}

        protected Contract(Parcel in) {
            desc = in.readString();
            period = in.readString();
            unit = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(desc);
            dest.writeString(period);
            dest.writeString(unit);
        }
    }

    public static class Strategy implements Parcelable {
        public String desc;
        public String period;
        public String unit;

        public static final Creator<Strategy> CREATOR = new Creator<Strategy>() {
            @Override
            public Strategy createFromParcel(Parcel in) {
                return new Strategy(in);
            }

            @Override
            public Strategy[] newArray(int size) {
                return new Strategy[size];
            }
        };

        public Strategy() {}

        protected Strategy(Parcel in) {
            desc = in.readString();
            period = in.readString();
            unit = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(desc);
            dest.writeString(period);
            dest.writeString(unit);
        }
    }

    /**
     * One fund in the plan: the current flag goes first as a byte, then the code, the name and the
     * float percent, and the Parcel constructor mirrors that order.
     */
    public static class Fund implements Parcelable {

        public boolean current;
        public String fdCode;
        public String fdName;
        public float percent;
        public static final Creator<Fund> CREATOR = new Creator<Fund>() {
            @Override
            public Fund createFromParcel(Parcel in) {
                return new Fund(in);
            }

            @Override
            public Fund[] newArray(int size) {
                return new Fund[size];
            }
        };

        public Fund() {}

        protected Fund(Parcel in) {
            current = in.readByte() != 0;
            fdCode = in.readString();
            fdName = in.readString();
            percent = in.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (current ? 1 : 0));
            dest.writeString(fdCode);
            dest.writeString(fdName);
            dest.writeFloat(percent);
        }
    }

    /**
     * Holds four float rates plus an int id and a plan code; the constructor and writeToParcel
     * share the order realRate, feeRate, id, planCode, subscribeRate, withdrawRate.
     */
    public static class PlanRates implements Parcelable {
        public float realRate;
        public float feeRate;
        public int id;
        public String planCode;
        public float subscribeRate;
        public float withdrawRate;


        public static final Creator<PlanRates> CREATOR = new Creator<PlanRates>() {
            @Override
            public PlanRates createFromParcel(Parcel in) {
                return new PlanRates(in);
            }

            @Override
            public PlanRates[] newArray(int size) {
                return new PlanRates[size];
            }
        };

        public PlanRates() {
        }

        protected PlanRates(Parcel in) {
            realRate = in.readFloat();
            feeRate = in.readFloat();
            id = in.readInt();
            planCode = in.readString();
            subscribeRate = in.readFloat();
            withdrawRate = in.readFloat();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(realRate);
            dest.writeFloat(feeRate);
            dest.writeInt(id);
            dest.writeString(planCode);
            dest.writeFloat(subscribeRate);
            dest.writeFloat(withdrawRate);
        }
    }

    /**
     * Its two lists are bound by Gson to the JSON keys given in the annotations. Unlike the other
     * nested types it has only the protected Parcel constructor, so code outside the package and
     * its subclasses cannot create it with new.
     */
    public static class TradeMap implements Parcelable {
        @SerializedName("022")
        public List<Object> buyList;
        @SerializedName("024")
        public List<String> saleList;

        public static final Creator<TradeMap> CREATOR = new Creator<TradeMap>() {
            @Override
            public TradeMap createFromParcel(Parcel in) {
                return new TradeMap(in);
            }

            @Override
            public TradeMap[] newArray(int size) {
                return new TradeMap[size];
            }
        };

        protected TradeMap(Parcel in) {
            // buyList holds untyped objects, so readArrayList uses this class's loader to resolve
            // any Parcelable values in it; saleList holds only strings and uses the typed string
            // reader.
            buyList = in.readArrayList(TradeMap.class.getClassLoader());
            saleList = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeList tags each element with its runtime type, so buyList may only contain
            // values that Parcel knows how to write.
            dest.writeList(buyList);
            dest.writeStringList(saleList);
        }
    }

}
