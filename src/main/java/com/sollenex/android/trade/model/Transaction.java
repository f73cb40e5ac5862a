package com.sollenex.android.trade.model;

/**
 * A deal (成交) of a broker account. cprice, camount and businessBalance come as display texts.
 */
public class Transaction {
    /** The deal's id in a simulated account, which deleting it names. */
    private long tid;
    private String symbol;
    private String sname;
    private String tradeName;
    private String action;
    private String bizType;
    private String costPriceCurrency;
    private String cprice;
    private String camount;
    private String businessBalance;
    private String ctime;
    private long ctimestamp;

    public long getTid() {
        return tid;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getSname() {
        return sname;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getAction() {
        return action;
    }

    public String getBizType() {
        return bizType;
    }

    public String getCostPriceCurrency() {
        return costPriceCurrency;
    }

    public String getCprice() {
        return cprice;
    }

    public String getCamount() {
        return camount;
    }

    public String getBusinessBalance() {
        return businessBalance;
    }

    public String getCtime() {
        return ctime;
    }

    public long getCtimestamp() {
        return ctimestamp;
    }
}
