/*
 * Holds a follow-limit configuration read from JSON by Gson, with separate user and stock limits
 * and alert texts under snake_case keys. It carries no logic: the constructor and setters store
 * values as given, with no range checks, so zero or negative limits pass through unchanged.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserOrStockFollowConfig {

    /**
     * Mapped from should_show. The constructor never sets it, so an instance built in code reports
     * false until setShouldShow runs.
     */
    @Expose
    @SerializedName("should_show")
    private boolean shouldShow;
    /**
     * Kept as a plain int with no unit attached; the JSON stock_time value is stored unchanged.
     */
    @Expose
    @SerializedName("stock_time")
    private int stockTime;
    @Expose
    @SerializedName("status_count")
    private int statusCount;
    @Expose
    @SerializedName("user_max_count")
    private int userMaxCount;
    @Expose
    @SerializedName("stock_max_count")
    private int stockMaxCount;
    @Expose
    @SerializedName("user_alert_info")
    private String userAlertInfo;
    @Expose
    @SerializedName("stock_alert_info")
    private String stockAlertInfo;

    /**
     * Takes every value except shouldShow. Arguments of the same type sit side by side, so
     * swapping userMaxCount and stockMaxCount, or the two alert strings, compiles without
     * complaint.
     */
    public UserOrStockFollowConfig(int stockTime, int statusCount, int userMaxCount, int stockMaxCount, String userAlertInfo, String stockAlertInfo) {
        this.stockTime = stockTime;
        this.statusCount = statusCount;
        this.userMaxCount = userMaxCount;
        this.stockMaxCount = stockMaxCount;
        this.userAlertInfo = userAlertInfo;
        this.stockAlertInfo = stockAlertInfo;
    }

    public boolean isShouldShow() {
        return shouldShow;
    }

    public void setShouldShow(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public int getStockTime() {
        return stockTime;
    }

    public void setStockTime(int stockTime) {
        this.stockTime = stockTime;
    }

    public int getStatusCount() {
        return statusCount;
    }

    public void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }

    public int getUserMaxCount() {
        return userMaxCount;
    }

    public void setUserMaxCount(int userMaxCount) {
        this.userMaxCount = userMaxCount;
    }

    public int getStockMaxCount() {
        return stockMaxCount;
    }

    public void setStockMaxCount(int stockMaxCount) {
        this.stockMaxCount = stockMaxCount;
    }

    public String getUserAlertInfo() {
        return userAlertInfo;
    }

    public void setUserAlertInfo(String userAlertInfo) {
        this.userAlertInfo = userAlertInfo;
    }

    public String getStockAlertInfo() {
        return stockAlertInfo;
    }

    public void setStockAlertInfo(String stockAlertInfo) {
        this.stockAlertInfo = stockAlertInfo;
    }
}
