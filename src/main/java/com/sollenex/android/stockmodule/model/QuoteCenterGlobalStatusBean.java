/*
 * Holds the market-status timeline for the quote page header: a list of markets, each with its
 * time segments, plus a current-time marker and a split marker.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * 行情页面的头部时间轴数据结构
 */
public class QuoteCenterGlobalStatusBean {

    // 分段时间区间状态
    public class StatusTime implements Cloneable {
        @Expose
        public String name = "";
        @Expose
        public int point;
        @Expose
        public boolean display;
        @Expose
        public int splitSize;
        /**
         * Returns a shallow copy made by Object.clone that shares the name string. Since the class
         * implements Cloneable the catch is not expected to run, and null is returned only if it
         * does.
         */
        public StatusTime copy(){
            try {
                return (StatusTime) this.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public class Market {
        @Expose
        public String id = "";
        @Expose
        public String title = "";
        @Expose
        public boolean open;
        @Expose
        public ArrayList<StatusTime> timeList = new ArrayList<>();
    }

    @Expose
    public ArrayList<Market> items = new ArrayList<>();
    @Expose
    public StatusTime now = new StatusTime();
    @Expose
    public StatusTime split = new StatusTime();
}
