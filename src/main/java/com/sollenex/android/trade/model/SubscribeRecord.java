/*
 * Holds one subscription record for a new stock or convertible bond as parsed by Gson: name,
 * codes, price, requested and allotted amounts, key dates, payment figures, a Status and a type.
 * It is not Parcelable, so it moves only as a plain object or as JSON. isHistoryItem is its only
 * logic, returning true for the finished, confirmed and historical-failure statuses.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

/**
 * No constructor is declared, so Java supplies the public no-arg one that Gson uses; every field
 * starts null or 0.
 */
public class SubscribeRecord {

    /**
     * These hold the same numbers, 1 and 2, as SubscribableStock.TYPE_STOCK and TYPE_BONDS; the
     * type field is a plain int and accepts any value.
     */
    public static final int TYPE_STOCK = 1;
    public static final int TYPE_BONDS = 2;

    // 公用字段
    @Expose
    private String sname;

    @Expose
    private String scode;

    @Expose
    private String symbol;

    /**
     * 发行价
     */
    @Expose
    private Double cprice;

    /**
     * 申购数量
     */
    @Expose
    private int amount;

    /**
     * 申购日期
     */
    @Expose
    private long onlSubbegDate;

    /**
     * 配号日期
     */
    @Expose
    private long onlDistrDate;

    /**
     * 中签公布日期
     */
    @Expose
    private long onlLotwinerStpubDate;

    /**
     * damout is an int filled by Gson; when the JSON omits it, it stays 0, which cannot be told
     * apart from an explicit 0.
     */
    @Expose
    private int damout;

    @Expose
    private long confirmDay;

    @Expose
    private long startNo;

    @Expose
    private int winAmount;

    /**
     * totalAmount is the only double among the amount fields; Gson rejects a fractional number for
     * the int ones, such as confirmAmount.
     */
    @Expose
    private double totalAmount;
    @Expose
    private int confirmAmount;

    @Expose
    private int giveupAmount;

    @Expose
    private String stockCode;

    @Expose
    private long payDay;

    /**
     * needPayAmount and cprice are boxed Doubles that stay null when the JSON omits them, so
     * unboxing either without a check throws NullPointerException.
     */
    @Expose
    private Double needPayAmount;

    /**
     * Gson maps the JSON string to a constant by its name, such as SUCCESS_PAY; a string that
     * matches no constant leaves status null.
     */
    @Expose
    private Status status;

    /**
     * 申购证券类型
     * 1.股票
     * 2.转债
     */
    @Expose
    private int type;

    /**
     * A raw string from JSON, with no link to the type constants.
     */
    @Expose
    private String subType;

    /**
     * 申购状态枚举
     */
    public enum Status {
        /**
         * 已申购
         */
        PURCHASE,
        /**
         * 配号
         */
        NUMBER,
        /**
         * 未中签
         */
        UNSUCCESS,
        /**
         * 中签未缴款
         */
        SUCCESS_UNPAY,
        /**
         * 中签已缴款
         */
        SUCCESS_PAY,
        /**
         * 未缴款
         */
        UNPAY,
        /**
         * 缴款
         */
        PAY,
        /**
         * 冻结
         */
        FREEZE,
        /**
         * 部分放弃
         */
        PARTGIVEUP,
        /**
         * 全部放弃
         */
        GIVEUP,
        /**
         * 未放弃
         */
        NOGIVEUP,
        /**
         * 失败
         */
        FAIL,
        /**
         * 完成
         */
        FINISH,
        /**
         * 确认
         */
        CONFIRM,
        /**
         * 历史失败
         */
        HISFAIL,
    }


    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Double getCprice() {
        return cprice;
    }

    public void setCprice(Double cprice) {
        this.cprice = cprice;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getOnlSubbegDate() {
        return onlSubbegDate;
    }

    public void setOnlSubbegDate(long onlSubbegDate) {
        this.onlSubbegDate = onlSubbegDate;
    }

    public long getOnlDistrDate() {
        return onlDistrDate;
    }

    public void setOnlDistrDate(long onlDistrDate) {
        this.onlDistrDate = onlDistrDate;
    }

    public long getOnlLotwinerStpubDate() {
        return onlLotwinerStpubDate;
    }

    public void setOnlLotwinerStpubDate(long onlLotwinerStpubDate) {
        this.onlLotwinerStpubDate = onlLotwinerStpubDate;
    }

    public int getDamout() {
        return damout;
    }

    public void setDamout(int damout) {
        this.damout = damout;
    }

    public long getConfirmDay() {
        return confirmDay;
    }

    public void setConfirmDay(long confirmDay) {
        this.confirmDay = confirmDay;
    }

    public long getStartNo() {
        return startNo;
    }

    public void setStartNo(long startNo) {
        this.startNo = startNo;
    }

    public int getWinAmount() {
        return winAmount;
    }

    public void setWinAmount(int winAmount) {
        this.winAmount = winAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getConfirmAmount() {
        return confirmAmount;
    }

    public void setConfirmAmount(int confirmAmount) {
        this.confirmAmount = confirmAmount;
    }

    public int getGiveupAmount() {
        return giveupAmount;
    }

    public void setGiveupAmount(int giveupAmount) {
        this.giveupAmount = giveupAmount;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getPayDay() {
        return payDay;
    }

    public void setPayDay(long payDay) {
        this.payDay = payDay;
    }

    public Double getNeedPayAmount() {
        return needPayAmount;
    }

    public void setNeedPayAmount(Double needPayAmount) {
        this.needPayAmount = needPayAmount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * True only for FINISH, CONFIRM and HISFAIL. Calling equals on the constant keeps a null
     * status from throwing: a null status gives false, and so does SUCCESS_PAY.
     */
    public boolean isHistoryItem() {
        return Status.FINISH.equals(status) || Status.CONFIRM.equals(status) || Status.HISFAIL.equals(status);
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
