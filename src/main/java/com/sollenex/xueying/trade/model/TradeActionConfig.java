/*
 * Describes one trade action entry: a target page URL, an icon, a display name, a notification id
 * and a log id, read by Gson from JSON. The Parcel constructor and writeToParcel must agree on
 * field order. After parsing, icon and name can be replaced through their setters.
 */
package com.sollenex.xueying.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * 股票交易动作配置
 */
public class TradeActionConfig implements Parcelable {
    /**
     * When the JSON has no logId, the int stays 0.
     */
    @Expose
    private int logId;
    //交易通知ID
    @Expose
    private String notifyId;
    // 交易页面url
    @Expose
    private String target;
    // 图标
    @Expose
    private String icon;
    //交易名称
    @Expose
    private String name;

    public TradeActionConfig() {
    }

    /**
     * Reads notifyId, target, icon, name, logId in the order writeToParcel writes them. Any new field
     * must take the same position on both sides.
     */
    protected TradeActionConfig(Parcel in) {
        notifyId = in.readString();
        target = in.readString();
        icon = in.readString();
        name = in.readString();
        logId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null and readString gives null back, so an entry with no icon or target
     * round-trips unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notifyId);
        dest.writeString(target);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeInt(logId);
    }

    public static final Creator<TradeActionConfig> CREATOR = new Creator<TradeActionConfig>() {
        @Override
        public TradeActionConfig createFromParcel(Parcel in) {
            return new TradeActionConfig(in);
        }

        @Override
        public TradeActionConfig[] newArray(int size) {
            return new TradeActionConfig[size];
        }
    };

    public int getLogId() {
        return logId;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public String getTarget() {
        return target;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
