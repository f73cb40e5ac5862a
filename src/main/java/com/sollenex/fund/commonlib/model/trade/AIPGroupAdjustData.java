/*
 * Holds the server's description of one plan adjustment, decoded by Gson. It covers the plan's
 * code, name and owner, an operation type string compared against the OPERATION_TYPE constants,
 * integer buy and sell status codes, and holding flags. It also holds an Info record of the trade,
 * with one TradingElement per fund, and preset QuickInput choices for buy and sell. isRebalance
 * and onlySaleOperationButHasNoHolding derive decisions from type and hasHolding. Every class here
 * is Parcelable, and each writeToParcel must visit the same fields in the same order as its Parcel
 * constructor or CREATOR, since Parcel data carries no field names.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;

import java.util.ArrayList;
import java.util.List;

public class AIPGroupAdjustData implements Parcelable {

    @Expose
    @SerializedName("plan_code")
    private String planCode;

    @Expose
    @SerializedName("plan_name")
    private String planName;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * hasHolding and doSell are boxed, so absent JSON keys leave them null;
     * onlySaleOperationButHasNoHolding treats a null hasHolding as not false.
     */
    @Expose
    @SerializedName("has_holding")
    private Boolean hasHolding;

    @Expose
    @SerializedName("do_sell")
    private Boolean doSell;

    @Expose
    @SerializedName("info")
    private Info info;

    /**
     * Primitive int, so when the JSON lacks sell_status, Gson leaves it 0, the same value as
     * SELL_STATE_NO_SALE_OPERATION; buy_status and plan_type likewise default to 0.
     */
    @Expose
    @SerializedName("sell_status")
    private int sellStatus;

    @Expose
    @SerializedName("buy_status")
    private int buyStatus;

    @Expose
    @SerializedName("plan_type")
    private int planType;
    @Expose
    @SerializedName("owner")
    private String owner;

    @SerializedName("buy_tip")
    public String buyTip;
    @SerializedName("sell_tip")
    public String sellTip;

    /**
     * Null until Gson or a setter fills it; a copy rebuilt from a Parcel always holds a non-null
     * list, possibly empty.
     */
    @Expose
    @SerializedName("buy_inputs")
    private List<QuickInput> buyInputs = null;

    @Expose
    @SerializedName("sell_inputs")
    private List<QuickInput> sellInputs = null;

    /**
     * Sell status codes run from 0 to 4, while the buy codes below define only 0, 1 and 4, so a
     * status of 4 marks a whole-portfolio pause on either side.
     */
    public static final int SELL_STATE_NO_SALE_OPERATION = 0; // 卖出历史状态只有买没有卖
    public static final int SELL_STATE_CAN_FOLLOW_SALE  = 1;//可跟投
    public static final int SELL_STATE_NOT_HOLD_FUND = 2;//不持有基金
    public static final int SELL_STATE_NOT_HOLD_PLAN = 3;//不持有计划
    public static final int SELL_STATE_ALL_PAUSE_SALE = 4;//全组合暂停卖出

    public static final int BUY_STATE_NO_BUY_OPERATION = 0;//无买入操作
    public static final int BUY_STATE_CAN_FOLLOW_BUY = 1;//可跟买
    public static final int BUY_STATE_ALL_PAUSE_BUY = 4; //全组合暂停买入

    /**
     * Values for type; isRebalance and onlySaleOperationButHasNoHolding compare with
     * equalsIgnoreCase, so "SELL" matches OPERATION_TYPE_SELL just as "sell" does.
     */
    public static final String OPERATION_TYPE_MIX = "mix";// 混合型
    public static final String OPERATION_TYPE_SELL = "sell";// 只卖出
    public static final String OPERATION_TYPE_BUY = "buy";// 只买入
    public static final String OPERATION_TYPE_REBALANCE = "rebalance";// 再平衡支持买入卖出

    public AIPGroupAdjustData() {
    }

    /**
     * Reads in the exact order writeToParcel writes: planCode, planName, type, sellStatus,
     * buyStatus, hasHolding, doSell, info, planType, owner, the two input lists, buyTip, sellTip.
     * This differs from the field declaration order, so a new field must be added at the same
     * position in both methods.
     */
    protected AIPGroupAdjustData(Parcel in) {
        planCode = (String) in.readValue(String.class.getClassLoader());
        planName = (String) in.readValue(String.class.getClassLoader());
        type = (String) in.readValue(String.class.getClassLoader());
        // The boxed Integer read back is unboxed into the int field; writeToParcel always writes
        // these three ints as boxed Integers, so a parcel it produced holds a number here.
        sellStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        buyStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        hasHolding = (Boolean) in.readValue(Boolean.class.getClassLoader());
        doSell = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // info was written by writeValue as a tagged Parcelable, so readValue finds Info's CREATOR
        // through Info's class loader; a null info comes back as null.
        info = (Info) in.readValue(Info.class.getClassLoader());
        planType = (Integer) in.readValue(String.class.getClassLoader());
        owner = (String) in.readValue(String.class.getClassLoader());
        //nullable 也要 初始化
        buyInputs = new ArrayList<QuickInput>();
        // readTypedList fills the given list using QuickInput.CREATOR, so the list must exist
        // first, and the element type is fixed by that CREATOR rather than read from the parcel.
        in.readTypedList(buyInputs, QuickInput.CREATOR);
        sellInputs = new ArrayList<QuickInput>();
        in.readTypedList(sellInputs, QuickInput.CREATOR);
        buyTip =  (String) in.readValue(String.class.getClassLoader());
        sellTip =  (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android requires this static field named CREATOR to rebuild the object from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<AIPGroupAdjustData> CREATOR = new Creator<AIPGroupAdjustData>() {
        @Override
        public AIPGroupAdjustData createFromParcel(Parcel in) {
            return new AIPGroupAdjustData(in);
        }

        @Override
        public AIPGroupAdjustData[] newArray(int size) {
            return new AIPGroupAdjustData[size];
        }
    };

    /**
     * Returns true only for a non-empty type equal to "rebalance" in any letter case, e.g.
     * "Rebalance"; the emptiness check runs before equalsIgnoreCase is called on type.
     */
    public boolean isRebalance(){
        return !FundStringUtil.isEmpty(type) && type.equalsIgnoreCase(OPERATION_TYPE_REBALANCE);
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getHasHolding() {
        return hasHolding;
    }

    public void setHasHolding(Boolean hasHolding) {
        this.hasHolding = hasHolding;
    }

    public Boolean getDoSell() {
        return doSell;
    }

    public void setDoSell(Boolean doSell) {
        this.doSell = doSell;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public int getSellStatus() {
        return sellStatus;
    }

    public void setSellStatus(int sellStatus) {
        this.sellStatus = sellStatus;
    }

    public int getBuyStatus() {
        return buyStatus;
    }

    public void setBuyStatus(int buyStatus) {
        this.buyStatus = buyStatus;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public List<QuickInput> getBuyInputs() {
        return buyInputs;
    }

    public void setBuyInputs(List<QuickInput> buyInputs) {
        this.buyInputs = buyInputs;
    }

    public List<QuickInput> getSellInputs() {
        return sellInputs;
    }

    public void setSellInputs(List<QuickInput> sellInputs) {
        this.sellInputs = sellInputs;
    }

    public String getBuyTip() {
        return buyTip;
    }

    public void setBuyTip(String buyTip) {
        this.buyTip = buyTip;
    }

    public String getSellTip() {
        return sellTip;
    }

    public void setSellTip(String sellTip) {
        this.sellTip = sellTip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(planCode);
        dest.writeValue(planName);
        dest.writeValue(type);
        // The three int statuses are autoboxed by writeValue, matching the Integer reads in the
        // Parcel constructor.
        dest.writeValue(sellStatus);
        dest.writeValue(buyStatus);
        dest.writeValue(hasHolding);
        dest.writeValue(doSell);
        dest.writeValue(info);
        dest.writeValue(planType);
        dest.writeValue(owner);
        // writeTypedList stores each QuickInput without its class name, which pairs with
        // readTypedList and QuickInput.CREATOR in the constructor; the two calls must stay
        // matched.
        dest.writeTypedList(buyInputs);
        dest.writeTypedList(sellInputs);
        dest.writeValue(buyTip);
        dest.writeValue(sellTip);
    }

    /**
     * Returns true when hasHolding is exactly FALSE and type is "sell" in any case. Both
     * comparisons start from the constant, so a null hasHolding or a null type gives false:
     * hasHolding null with type "sell" yields false, while false with "SELL" yields true.
     */
    public boolean onlySaleOperationButHasNoHolding(){
        return (Boolean.FALSE.equals(hasHolding) && OPERATION_TYPE_SELL.equalsIgnoreCase(type));
    }

    /**
     * Record of the trade behind the adjustment: ids, trade date, cached date, buy amount, remark,
     * status and sale type codes, and the per-fund TradingElement list.
     */
    public static class Info implements Parcelable {
        @Expose
        @SerializedName("trading_id")
        private String tradingId;

        @Expose
        @SerializedName("plan_code")
        private String planCode;

        /**
         * tradeDate, buyAmount and tradeDateCache are primitives, so JSON without them leaves 0,
         * while the other scalar fields are boxed and stay null.
         */
        @Expose
        @SerializedName("trade_date")
        private long tradeDate;

        @Expose
        @SerializedName("buy_amount")
        private double  buyAmount;

        @Expose
        @SerializedName("remark")
        private String  remark;

        @Expose
        @SerializedName("status")
        private Integer  status;

        @Expose
        @SerializedName("trade_date_cache")
        private long tradeDateCache;

        @Expose
        @SerializedName("sale_type")
        private Integer  saleType;

        @Expose
        @SerializedName("trading_elements")
        private List<TradingElement> tradingElements = null;

        public Info() {
        }

        /**
         * Reads in writeToParcel's order; the three primitive fields come back as boxed Long or
         * Double values written by writeValue and are unboxed on assignment.
         */
        protected Info(Parcel in) {
            tradingId = (String) in.readValue(String.class.getClassLoader());
            planCode = (String) in.readValue(String.class.getClassLoader());
            tradeDate = (Long) in.readValue(Long.class.getClassLoader());
            buyAmount = (Double)   in.readValue(Integer.class.getClassLoader());
            remark = (String) in.readValue(String.class.getClassLoader());
            status = (Integer) in.readValue(Integer.class.getClassLoader());
            tradeDateCache = (Long) in.readValue(Integer.class.getClassLoader());
            saleType = (Integer) in.readValue(Integer.class.getClassLoader());
            tradingElements = new ArrayList<TradingElement>();
            // tradingElements was written with writeList, with each element tagged with its class,
            // so readList needs TradingElement's class loader to rebuild them into the fresh list.
            in.readList(tradingElements, TradingElement.class.getClassLoader());
        }

        public String getTradingId() {
            return tradingId;
        }

        public void setTradingId(String tradingId) {
            this.tradingId = tradingId;
        }

        public String getPlanCode() {
            return planCode;
        }

        public void setPlanCode(String planCode) {
            this.planCode = planCode;
        }

        public long getTradeDate() {
            return tradeDate;
        }

        public void setTradeDate(long tradeDate) {
            this.tradeDate = tradeDate;
        }

        /**
         * Boxes the primitive buyAmount, so this never returns null; setBuyAmount unboxes its
         * argument, so passing it null throws NullPointerException.
         */
        public Double getBuyAmount() {
            return buyAmount;
        }

        public void setBuyAmount(Double buyAmount) {
            this.buyAmount = buyAmount;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public long getTradeDateCache() {
            return tradeDateCache;
        }

        public void setTradeDateCache(long tradeDateCache) {
            this.tradeDateCache = tradeDateCache;
        }

        public Integer getSaleType() {
            return saleType;
        }

        public void setSaleType(Integer saleType) {
            this.saleType = saleType;
        }

        public List<TradingElement> getTradingElements() {
            return tradingElements;
        }

        public void setTradingElements(List<TradingElement> tradingElements) {
            this.tradingElements = tradingElements;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(tradingId);
            // The order here, ending with writeList(tradingElements), is what Info's Parcel
            // constructor reads back.
            dest.writeValue(planCode);
            dest.writeValue(tradeDate);
            dest.writeValue(buyAmount);
            dest.writeValue(remark);
            dest.writeValue(status);
            dest.writeValue(tradeDateCache);
            dest.writeValue(saleType);
            dest.writeList(tradingElements);
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };

        /**
         * 单条基金的执行
         */
        public static class TradingElement implements Parcelable {
            @Expose
            @SerializedName("action")
            private String action;

            @Expose
            @SerializedName("fd_code")
            private String fdCode;

            @Expose
            @SerializedName("fd_name")
            private String fdName;

            // 执行的份额比例
            @Expose
            @SerializedName("portion")
            private Double portion;

            /**
             * money and volume are nullable Doubles, like portion and lastPortion; each is written
             * with writeValue, so a null survives a Parcel round trip.
             */
            @Expose
            @SerializedName("money")
            private Double money;

            @Expose
            @SerializedName("volume")
            private Double volume;

            /**
             * 操作的状态
             */
            @Expose
            @SerializedName("status")
            private String  elementStatus;
            /**
             * 描述
             */
            @SerializedName("desc")
            private String elementDesc;


            // 上一次的比例
            @Expose
            @SerializedName("last_percent")
            private String  lastPercent;
            // 上一次的执行份额比例
            @Expose
            @SerializedName("last_portion")
            private Double lastPortion;

            // 执行的比例
            @Expose
            @SerializedName("percent")
            private String   percent;



            public TradingElement() {
            }

            /**
             * Reads the eleven values in the order writeToParcel writes them: action, fdCode,
             * fdName, portion, money, volume, elementStatus, elementDesc, lastPercent,
             * lastPortion, percent. percent and lastPercent are Strings while portion and
             * lastPortion are Doubles, so the casts here must track those types.
             */
            protected TradingElement(Parcel in) {
                action = (String) in.readValue(String.class.getClassLoader());
                fdCode = (String) in.readValue(String.class.getClassLoader());
                fdName = (String) in.readValue(String.class.getClassLoader());
                portion = (Double) in.readValue(Double.class.getClassLoader());
                money = (Double) in.readValue(Integer.class.getClassLoader());
                volume = (Double) in.readValue(Integer.class.getClassLoader());
                elementStatus =  (String) in.readValue(String.class.getClassLoader());
                elementDesc =  (String) in.readValue(String.class.getClassLoader());
                lastPercent =  (String) in.readValue(String.class.getClassLoader());
                lastPortion =  (Double) in.readValue(Integer.class.getClassLoader());
                percent =  (String) in.readValue(String.class.getClassLoader());
            }

            public String getElementStatus() {
                return elementStatus;
            }

            public void setElementStatus(String elementStatus) {
                this.elementStatus = elementStatus;
            }

            public String getElementDesc() {
                return elementDesc;
            }

            public void setElementDesc(String elementDesc) {
                this.elementDesc = elementDesc;
            }

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public String getFdCode() {
                return fdCode;
            }

            public void setFdCode(String fdCode) {
                this.fdCode = fdCode;
            }


            public String getFdName() {
                return fdName;
            }

            public void setFdName(String fdName) {
                this.fdName = fdName;
            }

            public Double getPortion() {
                return portion;
            }

            public void setPortion(Double portion) {
                this.portion = portion;
            }

            public Double getMoney() {
                return money;
            }

            public void setMoney(Double money) {
                this.money = money;
            }

            public Double getVolume() {
                return volume;
            }

            public void setVolume(Double volume) {
                this.volume = volume;
            }

            public Double getLastPortion() {
                return lastPortion;
            }

            public void setLastPortion(Double lastPortion) {
                this.lastPortion = lastPortion;
            }

            public String getPercent() {
                return percent;
            }

            public void setPercent(String percent) {
                this.percent = percent;
            }

            public String getLastPercent() {
                return lastPercent;
            }

            public void setLastPercent(String lastPercent) {
                this.lastPercent = lastPercent;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeValue(action);
                parcel.writeValue(fdCode);
                parcel.writeValue(fdName);
                parcel.writeValue(portion);
                parcel.writeValue(money);
                parcel.writeValue(volume);
                parcel.writeValue(elementStatus);
                parcel.writeValue(elementDesc);
                parcel.writeValue(lastPercent);
                parcel.writeValue(lastPortion);
                parcel.writeValue(percent);
            }


            /**
             * Android looks up this static CREATOR field to rebuild a TradingElement, which is how
             * Info's readList restores its list.
             */
            public static final Creator<TradingElement> CREATOR = new Creator<TradingElement>() {
                @Override
                public TradingElement createFromParcel(Parcel in) {
                    return new TradingElement(in);
                }

                @Override
                public TradingElement[] newArray(int size) {
                    return new TradingElement[size];
                }
            };
        }
    }


    public static class QuickInput implements Parcelable {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("amount")
        public Double amount;
        @SerializedName("type")
        public int type;
        @SerializedName("percent")
        public Integer percent;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * id and type use writeInt since they are primitives; amount and percent use writeValue so
         * a null is kept; name goes through writeString, which also accepts null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeValue(amount);
            dest.writeInt(type);
            dest.writeValue(percent);
        }

        public static final Creator<QuickInput> CREATOR = new Creator<QuickInput>() {
            @Override
            public QuickInput createFromParcel(Parcel source) {
                // Builds the object field by field instead of through a Parcel constructor,
                // reading in the same order writeToParcel wrote: id, name, amount, type, percent.
                QuickInput entity = new QuickInput();
                entity.id = source.readInt();
                entity.name = source.readString();
                entity.amount = (Double) source.readValue(Double.class.getClassLoader());
                entity.type = source.readInt();
                entity.percent = (Integer) source.readValue(Integer.class.getClassLoader());
                return entity;
            }

            @Override
            public QuickInput[] newArray(int size) {
                return new QuickInput[size];
            }
        };
    }

}
