/*
 * Holds the Gson-mapped data of one plan trade: plan identity, amount and limits, three
 * long-valued dates, a map of per-action fund element lists, and the plan's fee rates. Beyond the
 * accessors, the only behavior is clone, which chains through the nested types. The outer copy is
 * shallow. tradeMap is then cloned through TradeMapBean.clone, which deep-copies only
 * buyElementList by Java serialization, and planRates through PlanRatesBean.clone, which is
 * shallow. Every other list stays shared between the original and the copy, so a change made
 * through one is seen through the other: detail, the forbid-buy, sale, forbid-sale and
 * no-holding-sale lists, and fundFeeInfos.
 */
package com.sollenex.fund.commonlib.model.trade;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class GroupTradeInfo implements Cloneable {

    @SerializedName("uid")
    private int uid;
    @SerializedName("plan_code")
    private String planCode;
    @SerializedName("plan_name")
    private String planName;
    @SerializedName("amount")
    private double amount;
    @SerializedName("status")
    private String status;

    @SerializedName("trade_map")
    private TradeMapBean tradeMap;


    @SerializedName("manager_amount")
    private double managerAmount;
    @SerializedName("min")
    private double min;
    @SerializedName("max")
    private double max;
    @SerializedName("daily_limit")
    private double dailyLimit;
    @SerializedName("risk_level")
    private int riskLevel;
    /**
     * queryDate, curWorkDay and confirmDate are plain longs that are never converted here, so
     * their unit and epoch are whatever the JSON supplies.
     */
    @SerializedName("query_date")
    private long queryDate;
    @SerializedName("cur_work_day")
    private long curWorkDay;
    @SerializedName("confirm_date")
    private long confirmDate;
    @SerializedName("plan_rates")
    private PlanRatesBean planRates;
    /**
     * clone does not copy this list; the copy refers to the same list instance.
     */
    @SerializedName("detail")
    private List<String> detail;

    @SerializedName("type")
    private String type;


    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(double dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    public long getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(long queryDate) {
        this.queryDate = queryDate;
    }

    public long getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(long confirmDate) {
        this.confirmDate = confirmDate;
    }

    public PlanRatesBean getPlanRates() {
        return planRates;
    }

    public void setPlanRates(PlanRatesBean planRates) {
        this.planRates = planRates;
    }


    public long getCurWorkDay() {
        return curWorkDay;
    }

    public void setCurWorkDay(long curWorkDay) {
        this.curWorkDay = curWorkDay;
    }

    public double getManagerAmount() {
        return managerAmount;
    }

    public void setManagerAmount(double managerAmount) {
        this.managerAmount = managerAmount;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public TradeMapBean getTradeMap() {
        return tradeMap;
    }

    public void setTradeMap(TradeMapBean tradeMap) {
        this.tradeMap = tradeMap;
    }


    public List<String> getDetail() {
        return detail;
    }

    public void setDetail(List<String> detail) {
        this.detail = detail;
    }


    /**
     * Copies this object, then gives the copy its own tradeMap and planRates clones. A null
     * tradeMap stays null in the copy, and planRates is still cloned. Null is returned only if
     * super.clone() fails, and Cloneable prevents
     * that here.
     */
    public Object clone() {
        GroupTradeInfo groupTradeInfo = null;
        try {
            // super.clone copies each field by value or reference, so at this point the copy still
            // shares tradeMap, planRates and detail with this object.
            groupTradeInfo = (GroupTradeInfo) super.clone();
            if (this.tradeMap != null) {
                // Replacing the shared reference gives the copy its own TradeMapBean; which of its
                // lists become independent is decided in TradeMapBean.clone.
                groupTradeInfo.tradeMap = (TradeMapBean) this.tradeMap.clone();
            }
            // If planRates is null, the NullPointerException thrown here is caught below and
            // printed. The copy is still returned, with its cloned tradeMap and with planRates
            // null as super.clone copied it.
            groupTradeInfo.planRates = (PlanRatesBean) this.planRates.clone();

        } catch (Exception e) {
            // Failures in the nested clones are only printed, never rethrown, so callers receive
            // whatever was copied up to the failing step.
            e.printStackTrace();
        }
        return groupTradeInfo;
    }

    /**
     * Groups fund element lists by trade action, each bound to a three-digit JSON key.
     */
    public static class TradeMapBean implements Cloneable {

        /**
         * 买入022，卖出024,禁止买入023，无持有卖出026，禁止卖出025
         */
        @SerializedName("022")
        private List<TradeElement> buyElementList;
        @SerializedName("023")
        private List<TradeElement> forbidBuyElementList;
        @SerializedName("024")
        private List<TradeElement> saleElementList;
        @SerializedName("025")
        private List<TradeElement> forbidSaleElementList;
        @SerializedName("026")
        private List<TradeElement> noHoldingSaleElementList;


        /**
         * Only buyElementList gets a fresh copy. The forbid-buy, sale, forbid-sale and
         * no-holding-sale lists keep the references that super.clone copied. After the
         * serialization round trip, each TradeElement in the new buy list is a distinct instance
         * with equal field values.
         */
        public Object clone() throws CloneNotSupportedException {
            TradeMapBean tradeMapBean = (TradeMapBean)super.clone();
            tradeMapBean.buyElementList = depCopy(buyElementList);
            return tradeMapBean;
        }

        /**
         * Deep-copies a list by writing it to an in-memory object stream and reading it back, so
         * the list class and every element must be Serializable. For example, a list of two
         * TradeElements comes back as a new list holding two new, equal elements. A null src
         * round-trips to null. An IOException, such as NotSerializableException for an element
         * that cannot be serialized, or a ClassNotFoundException is printed and null is returned,
         * which clone then stores as the buy list.
         */
        public  static  <T>List<T> depCopy(List<T> src) {
            ByteArrayOutputStream byteOut = null;
            ObjectOutputStream out = null;
            ObjectInputStream in = null;
            try {
                byteOut = new ByteArrayOutputStream();
                out = new ObjectOutputStream(byteOut);
                out.writeObject(src);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
                in = new ObjectInputStream(byteIn);
                return (List<T>) in.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        public List<TradeElement> getNoHoldingSaleElementList() {
            return noHoldingSaleElementList;
        }

        public void setNoHoldingSaleElementList(List<TradeElement> noHoldingSaleElementList) {
            this.noHoldingSaleElementList = noHoldingSaleElementList;
        }

        public List<TradeElement> getForbidBuyElementList() {
            return forbidBuyElementList;
        }

        public void setForbidBuyElementList(List<TradeElement> forbidBuyElementList) {
            this.forbidBuyElementList = forbidBuyElementList;
        }

        public List<TradeElement> getForbidSaleElementList() {
            return forbidSaleElementList;
        }

        public void setForbidSaleElementList(List<TradeElement> forbidSaleElementList) {
            this.forbidSaleElementList = forbidSaleElementList;
        }

        public List<TradeElement> getSaleElementList() {
            return saleElementList;
        }

        public void setSaleElementList(List<TradeElement> saleElementList) {
            this.saleElementList = saleElementList;
        }

        public List<TradeElement> getBuyElementList() {
            return buyElementList;
        }

        public void setBuyElementList(List<TradeElement> buyElementList) {
            this.buyElementList = buyElementList;
        }

        /**
         * Serializable so that depCopy can copy buy lists. Cloneable gives a field-by-field copy,
         * which is complete here because every field is either an immutable String or a primitive
         * double.
         */
        public static class TradeElement implements Serializable, Cloneable{
            @SerializedName("fd_code")
            private String fdCode;
            @SerializedName("desc")
            private String desc;

            /**
             * max, min, declareRate, discount and realRate start as NaN. Gson creates this class
             * through its implicit no-arg constructor, which runs these initializers, so NaN is
             * kept when the JSON lacks the key. Test them with Double.isNaN, because every
             * comparison with NaN is false.
             */
            @SerializedName("max")
            private double max = Double.NaN;
            @SerializedName("min")
            private double min = Double.NaN;
            /**
             * dailyLimit, dailyUsed, minHold and percent have no initializer, so a missing key
             * leaves them at 0.0, indistinguishable from an explicit zero.
             */
            @SerializedName("daily_limit")
            private double dailyLimit;
            @SerializedName("daily_used")
            private double dailyUsed;
            /**
             * Has no SerializedName, so under Gson's default naming policy it is matched by its
             * field name.
             */
            private double amount;
            @SerializedName("min_hold")
            private double minHold;
            @SerializedName("percent")
            private double percent;
            @SerializedName("status")
            private String status;
            /**
             * The Java names declareRate and discount differ from their JSON keys fee_rate and
             * discount_rate.
             */
            @SerializedName("fee_rate")
            private double declareRate = Double.NaN;
            @SerializedName("discount_rate")
            private double discount = Double.NaN;
            @SerializedName("real_rate")
            private double realRate = Double.NaN;


            @SerializedName("fd_name")
            private String fdName;

            public Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public double getRealRate() {
                return realRate;
            }

            public void setRealRate(double realRate) {
                this.realRate = realRate;
            }

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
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

            public double getMax() {
                return max;
            }

            public void setMax(double max) {
                this.max = max;
            }

            public double getMin() {
                return min;
            }

            public void setMin(double min) {
                this.min = min;
            }

            public double getMinHold() {
                return minHold;
            }

            public void setMinHold(double minHold) {
                this.minHold = minHold;
            }

            public double getDailyLimit() {
                return dailyLimit;
            }

            public void setDailyLimit(double dailyLimit) {
                this.dailyLimit = dailyLimit;
            }

            public double getPercent() {
                return percent;
            }

            public void setPercent(double percent) {
                this.percent = percent;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }


            /**
             * Autoboxes the primitive, so the result is never null; an unset rate comes back as a
             * Double holding NaN.
             */
            public Double getDeclareRate() {
                return declareRate;
            }

            /**
             * Unboxes the argument into the primitive field, so passing null throws a
             * NullPointerException; setDiscount behaves the same way.
             */
            public void setDeclareRate(Double declareRate) {
                this.declareRate = declareRate;
            }

            public Double getDiscount() {
                return discount;
            }

            public void setDiscount(Double discount) {
                this.discount = discount;
            }

            public double getDailyUsed() {
                return dailyUsed;
            }

            public void setDailyUsed(double dailyUsed) {
                this.dailyUsed = dailyUsed;
            }
        }
    }

    /**
     * Plan-level rates plus per-fund fee infos. Unlike TradeElement it has no NaN defaults, so
     * rates missing from the JSON read as 0.0.
     */
    public static class PlanRatesBean implements Cloneable {

        @SerializedName("plan_code")
        private String planCode;
        @SerializedName("fee_rate")
        private double feeRate;
        @SerializedName("discount_rate")
        private double discountRate;
        @SerializedName("real_rate")
        private double realRate;
        @SerializedName("fund_fee_infos")
        private List<FundFeeRate> fundFeeInfos;

        public List<FundFeeRate> getFundFeeInfos() {
            return fundFeeInfos;
        }

        public void setFundFeeInfos(List<FundFeeRate> fundFeeInfos) {
            this.fundFeeInfos = fundFeeInfos;
        }

        public String getPlanCode() {
            return planCode;
        }

        public void setPlanCode(String planCode) {
            this.planCode = planCode;
        }

        public double getFeeRate() {
            return feeRate;
        }

        public void setFeeRate(double feeRate) {
            this.feeRate = feeRate;
        }

        public double getDiscountRate() {
            return discountRate;
        }

        public void setDiscountRate(double discountRate) {
            this.discountRate = discountRate;
        }

        public double getRealRate() {
            return realRate;
        }

        public void setRealRate(double realRate) {
            this.realRate = realRate;
        }

        /**
         * Shallow: the clone shares the fundFeeInfos list and its elements with the original.
         */
        public Object clone() throws CloneNotSupportedException {
            return (PlanRatesBean)super.clone();
        }
    }
}
