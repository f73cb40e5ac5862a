/*
 * Maps one private fund record from JSON through Gson: identity, net values, fee rates, trustee,
 * region, an open flag, dates and a status code. It has accessors only and no logic.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class PrivateFund {
    @Expose
    private String symbol;
    @Expose
    private double netValue;
    @Expose
    private String name;
    /**
     * A primitive boolean, so a missing key reads as false.
     */
    @Expose
    private boolean hasexist;
    @Expose
    private double accumulateNetValue;
    /**
     * The fee rates are doubles with no stated unit. Nothing here converts between fraction and
     * percent, and a missing value reads as 0.0.
     */
    @Expose
    private double managementFeeRate;
    @Expose
    private String trustee;
    @Expose
    private double performanceFeeRate;
    @Expose
    private String region;
    /**
     * Because the field is named isOpen, the accessors are isOpen and setOpen rather than
     * isIsOpen. Gson maps the field by its name, isOpen, not by the getter.
     */
    @Expose
    private boolean isOpen;
    /**
     * The dates are longs with no conversion here, and a missing date reads as 0.
     */
    @Expose
    private long netValueDate;
    @Expose
    private long launchDate;
    /**
     * status is an int code whose values are not defined in this class.
     */
    @Expose
    private int status;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * netValue and accumulateNetValue are independent, and neither getter derives one from the
     * other.
     */
    public double getNetValue() {
        return netValue;
    }

    public void setNetValue(double netValue) {
        this.netValue = netValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasexist() {
        return hasexist;
    }

    public void setHasexist(boolean hasexist) {
        this.hasexist = hasexist;
    }

    public double getAccumulateNetValue() {
        return accumulateNetValue;
    }

    public void setAccumulateNetValue(double accumulateNetValue) {
        this.accumulateNetValue = accumulateNetValue;
    }

    public double getManagementFeeRate() {
        return managementFeeRate;
    }

    public void setManagementFeeRate(double managementFeeRate) {
        this.managementFeeRate = managementFeeRate;
    }

    public String getTrustee() {
        return trustee;
    }

    public void setTrustee(String trustee) {
        this.trustee = trustee;
    }

    public double getPerformanceFeeRate() {
        return performanceFeeRate;
    }

    public void setPerformanceFeeRate(double performanceFeeRate) {
        this.performanceFeeRate = performanceFeeRate;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public long getNetValueDate() {
        return netValueDate;
    }

    public void setNetValueDate(long netValueDate) {
        this.netValueDate = netValueDate;
    }

    public long getLaunchDate() {
        return launchDate;
    }

    public void setLaunchDate(long launchDate) {
        this.launchDate = launchDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
