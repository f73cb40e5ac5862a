/*
 * Holds one plan adjustment entry. Gson fills it from JSON through the @SerializedName keys, and
 * Android passes it between components as a Parcelable. The outer object carries plan fields and a
 * nested Info. Info in turn carries a list of TradingElement rows. Each of the three types writes
 * itself with writeToParcel and is rebuilt through its protected Parcel constructor, which its
 * CREATOR calls. Each writeToParcel and its matching constructor must keep the same field order,
 * because a Parcel stores values by position, not by name.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes boxed and primitive fields. hasHolding and doSell stay null when the JSON omits them,
 * while sellStatus, buyStatus and planType fall back to 0.
 */
public class GroupAdjustData implements Parcelable{

    @com.google.gson.annotations.Expose
    @SerializedName("plan_code")
    private String planCode;
    @com.google.gson.annotations.Expose
    @SerializedName("plan_name")
    private String planName;
    @com.google.gson.annotations.Expose
    @SerializedName("type")
    private String type;
    @com.google.gson.annotations.Expose
    @SerializedName("has_holding")
    private Boolean hasHolding;
    @com.google.gson.annotations.Expose
    @SerializedName("do_sell")
    private Boolean doSell;
    @com.google.gson.annotations.Expose
    @SerializedName("info")
    private Info info;
    @com.google.gson.annotations.Expose
    @SerializedName("sell_status")
    private  int sellStatus;
    @com.google.gson.annotations.Expose
    @SerializedName("buy_status")
    private  int buyStatus;
    @com.google.gson.annotations.Expose
    @SerializedName("plan_type")
    private int planType;
    @com.google.gson.annotations.Expose
    @SerializedName("owner")
    private String owner;

    /**
     * Rebuilds the object by reading ten values in the order writeToParcel wrote them. readValue
     * returns a value boxed according to the type tag written with it, so each cast must match
     * what was written. The class loader argument matters for Parcelable values such as Info, not
     * for boxed primitives or strings.
     */
    protected GroupAdjustData(Parcel in) {
        planCode = (String) in.readValue(String.class.getClassLoader());
        planName = (String) in.readValue(String.class.getClassLoader());
        type = (String) in.readValue(String.class.getClassLoader());
        hasHolding = (Boolean) in.readValue(Boolean.class.getClassLoader());
        doSell = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Info is written as a Parcelable, so readValue needs Info's class loader to find
        // Info.CREATOR. A null info written by writeToParcel comes back as null.
        info = (Info) in.readValue(Info.class.getClassLoader());
        // The int fields were autoboxed to Integer on write, so the Integer cast and unboxing
        // restore them. For example, a sellStatus of 2 is written as Integer 2 and read back as 2.
        sellStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        buyStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        planType = (Integer) in.readValue(String.class.getClassLoader());
        owner = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * No-arg constructor for building the object field by field, as Gson does when one is present
     * or as callers do through the setters.
     */
    public GroupAdjustData() { }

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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in GroupAdjustData(Parcel)
        dest.writeValue(planCode);
        dest.writeValue(planName);
        dest.writeValue(type);
        dest.writeValue(hasHolding);
        dest.writeValue(doSell);
        dest.writeValue(info);
        // sellStatus, buyStatus and planType are autoboxed to Integer here, which is the type the
        // Parcel constructor casts them back to.
        dest.writeValue(sellStatus);
        dest.writeValue(buyStatus);
        dest.writeValue(planType);
        dest.writeValue(owner);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to recreate GroupAdjustData from a Parcel.
     * newArray backs typed arrays of it.
     */
    public static final Creator<GroupAdjustData> CREATOR = new Creator<GroupAdjustData>() {
        @Override
        public GroupAdjustData createFromParcel(Parcel in) {
            return new GroupAdjustData(in);
        }

        @Override
        public GroupAdjustData[] newArray(int size) {
            return new GroupAdjustData[size];
        }
    };

    /**
     * Trade details attached to a plan adjustment, including the per-fund rows in tradingElements.
     */
    public static class Info implements Parcelable {

        @com.google.gson.annotations.Expose
        @SerializedName("trading_id")
        private String tradingId;
        @com.google.gson.annotations.Expose
        @SerializedName("plan_code")
        private String planCode;
        /**
         * tradeDate and tradeDateCache are primitive longs, so they are 0 when the JSON leaves
         * them out.
         */
        @com.google.gson.annotations.Expose
        @SerializedName("trade_date")
        private long tradeDate;
        @com.google.gson.annotations.Expose
        @SerializedName("buy_amount")
        private double buyAmount;
        @com.google.gson.annotations.Expose
        @SerializedName("remark")
        private String remark;
        @com.google.gson.annotations.Expose
        @SerializedName("status")
        private Integer status;
        @com.google.gson.annotations.Expose
        @SerializedName("trade_date_cache")
        private long tradeDateCache;
        @com.google.gson.annotations.Expose
        @SerializedName("sale_type")
        private Integer saleType;
        /**
         * Starts as null and stays null when the JSON has no trading_elements key. After a Parcel
         * round trip it is never null; the Parcel constructor below explains why.
         */
        @com.google.gson.annotations.Expose
        @SerializedName("trading_elements")
        private List<TradingElement> tradingElements = null;

        /**
         * Reads the nine values in the order writeToParcel wrote them. The long and double fields
         * were boxed to Long and Double on write, so those casts match the stored values whatever
         * loader is passed.
         */
        protected Info(Parcel in) {
            tradingId = (String) in.readValue(String.class.getClassLoader());
            planCode = (String) in.readValue(String.class.getClassLoader());
            tradeDate = (Long) in.readValue(Integer.class.getClassLoader());
            buyAmount = (Double) in.readValue(Integer.class.getClassLoader());
            remark = (String) in.readValue(String.class.getClassLoader());
            status = (Integer) in.readValue(Integer.class.getClassLoader());
            tradeDateCache = (Long) in.readValue(Integer.class.getClassLoader());
            saleType = (Integer) in.readValue(Integer.class.getClassLoader());
            // readList fills a freshly created list, so a null list written with writeList comes
            // back as an empty list. Each element is rebuilt through TradingElement.CREATOR, found
            // with TradingElement's class loader.
            tradingElements = new ArrayList<>();
            in.readList(tradingElements, TradingElement.class.getClassLoader());
        }

        public Info() { }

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
         * Returns the primitive buyAmount boxed as Double, so the result is never null.
         * setBuyAmount unboxes its argument, so passing null throws NullPointerException.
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

        /**
         * Writes in the same order the Parcel constructor reads, so a new field must go at the
         * same position in both places. writeList writes a length and then each element, or a
         * marker for a null list.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(tradingId);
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
         * One per-fund line of an adjustment. All numeric fields are boxed Double, so any of them
         * can be null when the JSON omits it, and writeValue and readValue carry that null through
         * the Parcel.
         */
        public static class TradingElement implements Parcelable{
            @com.google.gson.annotations.Expose
            @SerializedName("action")
            private String action;
            @com.google.gson.annotations.Expose
            @SerializedName("fd_code")
            private String fdCode;
            @com.google.gson.annotations.Expose
            @SerializedName("fd_name")
            private String fdName;
            @com.google.gson.annotations.Expose
            @SerializedName("portion")
            private Double portion;
            @com.google.gson.annotations.Expose
            @SerializedName("money")
            private Double money;
            @com.google.gson.annotations.Expose
            @SerializedName("volume")
            private Double volume;

            /**
             * Reads the six values in the order writeToParcel writes them. The Double casts match
             * the Double values written, whatever loader is passed.
             */
            protected TradingElement(Parcel in) {
                action = (String) in.readValue(String.class.getClassLoader());
                fdCode = (String) in.readValue(String.class.getClassLoader());
                fdName = (String) in.readValue(String.class.getClassLoader());
                portion = (Double) in.readValue(Double.class.getClassLoader());
                money = (Double) in.readValue(Integer.class.getClassLoader());
                volume = (Double) in.readValue(Integer.class.getClassLoader());
            }

            public TradingElement() {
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

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Keep this order in step with the Parcel constructor above, or fields will be read
             * into the wrong slots.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeValue(action);
                dest.writeValue(fdCode);
                dest.writeValue(fdName);
                dest.writeValue(portion);
                dest.writeValue(money);
                dest.writeValue(volume);
            }

            /**
             * Info's readList rebuilds each element through this creator, and Android also uses it
             * for any TradingElement written to a Parcel on its own.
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
}
