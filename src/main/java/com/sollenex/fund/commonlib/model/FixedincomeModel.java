package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.commonlib.model.plan.PlanInfo;

/**
 * A bank wealth (licai) product as its detail page shows it: benchmark yield, term, minimum
 * amount, dates (epoch milliseconds), issuer, scale and documents. Reserve status 1 means the
 * product takes reservations; fdStatus 1 subscription, 4 offering.
 */
public class FixedincomeModel {
    public String fdCode;
    public String fdName;
    public String yield;
    public int days;
    public Double initAmount;
    public String sales;
    public PlanInfo.OpFund opFund;
    public Long openDate;
    public Long confirmDate;
    public Long withdrawDate;
    public Long endTradeDate;
    public String keeperName;
    public double quota;
    public String contractUrl;
    public String productManual;
    public String riskManual;
    public String tradeNote;
    public int reserveStatus;
    public int fdStatus;
}
