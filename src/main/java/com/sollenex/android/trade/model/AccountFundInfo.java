/*
 * Holds a broker account's fund balances as doubles with getters only, plus an optional tip text.
 */
package com.sollenex.android.trade.model;

/**
 * 资金信息: the balances of a broker account, with an optional notice from the broker.
 */
public class AccountFundInfo {
    private double assetBalance;
    private double marketValue;
    private double enableBalance;
    private double fetchBalance;
    private String tipInfo;

    public double getAssetBalance() {
        return assetBalance;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public double getEnableBalance() {
        return enableBalance;
    }

    public double getFetchBalance() {
        return fetchBalance;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public boolean hasTip() {
        // Null and the empty string both count as no tip.
        return tipInfo != null && tipInfo.length() > 0;
    }
}
