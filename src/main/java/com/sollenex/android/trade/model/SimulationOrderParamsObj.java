/*
 * The form that a simulated order is edited in, turned into request parameters by getMapParams.
 * The action string decides which fields are sent: BUY and SELL send price, share count and fees;
 * BONUS sends the per-ten-share figures and a tax; JOIN_SPLIT_SHARES sends a type and a share
 * count. Fields that don't belong to the current action are ignored. parseServerOrderType goes the
 * other way, mapping a saved record's numeric type back to an action string.
 */
package com.sollenex.android.trade.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The form of a simulated order. action is BUY, SELL, BONUS (除权除息) or JOIN_SPLIT_SHARES; a
 * saved record being edited has its tid. Commission and taxes are given either as an amount
 * (type 1) or as a rate in ‰ (type 2). getMapParams gives the request, as text, in the field names of a
 * simulated transaction.
 */
public class SimulationOrderParamsObj {
    /**
     * These are the numeric values written under "type", matching SimulateTransaction's type
     * field. Both 8 and 9 fall under the single action JOIN_SPLIT_SHARES and are told apart by
     * joinSplitType.
     */
    public static final int TYPE_BUY = 1;
    public static final int TYPE_SELL = 2;
    public static final int TYPE_SPLIT = 8;
    public static final int TYPE_JOIN = 9;
    public static final int TYPE_BONUS = 3;

    private long tid;
    private String aid;
    private String action;
    private String symbol;
    private String date;
    private String orderPrice;
    private double orderAmount;
    /**
     * Fee types default to 2, so unless the form sets type 1, the value is sent as a rate under
     * the rate key.
     */
    private int orderCommissionType = 2;
    private double orderCommissionValue;
    private int orderTaxType = 2;
    private double orderTaxValue;
    private int bonusTaxType = 2;
    private double bonusTaxValue;
    private double tenStocksSharesIncrease;
    private double tenStocksSharesPresented;
    private double tenStocksBonusDividend;
    /**
     * A value of 1 is sent as TYPE_SPLIT (8); any other value, including the default 0, is sent as
     * TYPE_JOIN (9).
     */
    private int joinSplitType;
    private double joinSplitSharesCount;
    private String remark;

    /** The action of a saved record's type: 1 BUY, 2 SELL, 8 or 9 JOIN_SPLIT_SHARES, else BONUS. */
    public static String parseServerOrderType(int type) {
        if (type == TYPE_BUY) {
            return "BUY";
        } else if (type == TYPE_SELL) {
            return "SELL";
        } else if (type == TYPE_SPLIT || type == TYPE_JOIN) {
            return "JOIN_SPLIT_SHARES";
        }
        // Type 3 and any unrecognized type both land here, so no input value is rejected.
        return "BONUS";
    }

    /**
     * Builds a new map on each call, with every value a string; doubles go through String.valueOf,
     * so 100 shares becomes "100.0". For example, action BUY with orderPrice "12.5", orderAmount
     * 100, commission type 2 value 2.5 and tax type 1 value 5 gives type "1", price "12.5", shares
     * "100.0", commissionRat "2.5" and tax "5.0". An action outside the four known ones yields
     * only the common keys and no "type".
     */
    public Map<String, String> getMapParams() {
        Map<String, String> params = new HashMap<>();
        // A tid of 0 or less means a new record, so the key is left out; a positive tid names the
        // saved record being edited.
        if (tid > 0) {
            params.put("tid", String.valueOf(tid));
        }
        // aid, symbol and date go in as they are, null included, since HashMap accepts null
        // values.
        params.put("aid", aid);
        params.put("symbol", symbol);
        params.put("date", date);
        // A missing remark is sent as an empty comment rather than as a null value.
        params.put("comment", remark == null ? "" : remark);
        if ("BUY".equals(action) || "SELL".equals(action)) {
            params.put("type", String.valueOf("BUY".equals(action) ? TYPE_BUY : TYPE_SELL));
            // The price is passed on as the text the form holds, unlike the numeric fields, which
            // are converted here.
            params.put("price", orderPrice);
            params.put("shares", String.valueOf(orderAmount));
            putFee(params, "commission", "commissionRat", orderCommissionType, orderCommissionValue);
            putFee(params, "tax", "taxRate", orderTaxType, orderTaxValue);
        } else if ("BONUS".equals(action)) {
            params.put("type", String.valueOf(TYPE_BONUS));
            params.put("unitIncreaseShares", String.valueOf(tenStocksSharesIncrease));
            params.put("unitShares", String.valueOf(tenStocksSharesPresented));
            params.put("unitDividend", String.valueOf(tenStocksBonusDividend));
            // A dividend carries no commission, only the tax, and it takes the bonus tax fields
            // rather than the order ones.
            putFee(params, "tax", "taxRate", bonusTaxType, bonusTaxValue);
        } else if ("JOIN_SPLIT_SHARES".equals(action)) {
            params.put("type", String.valueOf(joinSplitType == 1 ? TYPE_SPLIT : TYPE_JOIN));
            // The share count goes under "unitShares", the same key BONUS uses for presented
            // shares.
            params.put("unitShares", String.valueOf(joinSplitSharesCount));
        }
        return params;
    }

    /**
     * Writes exactly one of the two keys: type 1 puts a fixed amount under amountKey, and any
     * other type puts a rate under rateKey, so a request never carries both for the same fee.
     */
    private static void putFee(Map<String, String> params, String amountKey, String rateKey, int type, double value) {
        if (type == 1) {
            params.put(amountKey, String.valueOf(value));
        } else {
            params.put(rateKey, String.valueOf(value));
        }
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public int getOrderCommissionType() {
        return orderCommissionType;
    }

    public void setOrderCommissionType(int orderCommissionType) {
        this.orderCommissionType = orderCommissionType;
    }

    public double getOrderCommissionValue() {
        return orderCommissionValue;
    }

    public void setOrderCommissionValue(double orderCommissionValue) {
        this.orderCommissionValue = orderCommissionValue;
    }

    public int getOrderTaxType() {
        return orderTaxType;
    }

    public void setOrderTaxType(int orderTaxType) {
        this.orderTaxType = orderTaxType;
    }

    public double getOrderTaxValue() {
        return orderTaxValue;
    }

    public void setOrderTaxValue(double orderTaxValue) {
        this.orderTaxValue = orderTaxValue;
    }

    public int getBonusTaxType() {
        return bonusTaxType;
    }

    public void setBonusTaxType(int bonusTaxType) {
        this.bonusTaxType = bonusTaxType;
    }

    public double getBonusTaxValue() {
        return bonusTaxValue;
    }

    public void setBonusTaxValue(double bonusTaxValue) {
        this.bonusTaxValue = bonusTaxValue;
    }

    public double getTenStocksSharesIncrease() {
        return tenStocksSharesIncrease;
    }

    public void setTenStocksSharesIncrease(double tenStocksSharesIncrease) {
        this.tenStocksSharesIncrease = tenStocksSharesIncrease;
    }

    public double getTenStocksSharesPresented() {
        return tenStocksSharesPresented;
    }

    public void setTenStocksSharesPresented(double tenStocksSharesPresented) {
        this.tenStocksSharesPresented = tenStocksSharesPresented;
    }

    public double getTenStocksBonusDividend() {
        return tenStocksBonusDividend;
    }

    public void setTenStocksBonusDividend(double tenStocksBonusDividend) {
        this.tenStocksBonusDividend = tenStocksBonusDividend;
    }

    public int getJoinSplitType() {
        return joinSplitType;
    }

    public void setJoinSplitType(int joinSplitType) {
        this.joinSplitType = joinSplitType;
    }

    public double getJoinSplitSharesCount() {
        return joinSplitSharesCount;
    }

    public void setJoinSplitSharesCount(double joinSplitSharesCount) {
        this.joinSplitSharesCount = joinSplitSharesCount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
