/*
 * Keeps three delay flags for the HK, US and FT markets, set through setters that return this for
 * chaining, and turns them into one key and value pair.
 */
package com.sollenex.android.stockmodule.model;

// 股票延迟模型
public class DelayModel {
    private boolean isDelayHK;
    private boolean isDelayFT;
    private boolean isDelayUS;

    // 空实现，不存储延迟状态
    public void setStockDelay() {
    }

    public boolean isDelayHK() {
        return isDelayHK;
    }

    public DelayModel setDelayHK(boolean delayHK) {
        isDelayHK = delayHK;
        return this;
    }

    public boolean isDelayUS() {
        return isDelayUS;
    }

    public DelayModel setDelayUS(boolean delayUS) {
        isDelayUS = delayUS;
        return this;
    }

    public boolean isDelayFT() {
        return isDelayFT;
    }

    public DelayModel setDelayFT(boolean delayFT) {
        this.isDelayFT = delayFT;
        return this;
    }

    public String getKey() {
        // Checks HK, then US, then FT and returns the key of the first flag set, so
        // setDelayUS(true).setDelayFT(true) yields is_delay_us; with no flag set it still returns
        // is_delay_hk.
        if (isDelayHK) {
            return "is_delay_hk";
        } else if (isDelayUS) {
            return "is_delay_us";
        } else if(isDelayFT){
            return "is_delay_ft";
        }

        return "is_delay_hk";
    }

    public String getValue() {
        // Returns true if any flag is set, so an empty model pairs is_delay_hk with false.
        if (isDelayHK) {
            return "true";
        } else if (isDelayUS) {
            return "true";
        } else if(isDelayFT){
            return "true";
        }
        return "false";
    }
}
