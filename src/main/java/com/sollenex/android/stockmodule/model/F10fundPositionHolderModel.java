/*
 * Groups a list of holder rows with a list of Long times and an int type. Gson fills items and
 * times, while type has no @Expose and is set through its setter.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class F10fundPositionHolderModel {
    @Expose private List<ItemsHolderBean> items;
    /**
     * Nothing in this class checks that times and items have matching lengths or order; both are
     * null when their keys are absent.
     */
    @Expose private List<Long> times;
    /**
     * When Gson excludes unexposed fields, type is never read from JSON and stays 0 until setType
     * is called.
     */
    private int type;

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public List<Long> getTimes() {
        return times;
    }
    public void setTimes(List<Long> times) {
        this.times = times;
    }
    public List<ItemsHolderBean> getItems() {
        return items;
    }
    public void setItems(List<ItemsHolderBean> items) {
        this.items = items;
    }

    /**
     * One holder row; all four fields are exposed, and holderName and holderType stay null when
     * their keys are absent.
     */
    public static class ItemsHolderBean {

        /**
         * holdShare and holdRatio are primitives, so they read as 0 when their keys are missing,
         * the same as a real zero. The JSON keys are the snake_case forms of the field names.
         */
        @Expose private String holderName;
        @Expose private long holdShare;
        @Expose private double holdRatio;
        @Expose private String holderType;

        public String getHolderName() {
            return holderName;
        }

        public void setHolderName(String holderName) {
            this.holderName = holderName;
        }

        public long getHoldShare() {
            return holdShare;
        }

        public void setHoldShare(long holdShare) {
            this.holdShare = holdShare;
        }

        public double getHoldRatio() {
            return holdRatio;
        }

        public void setHoldRatio(double holdRatio) {
            this.holdRatio = holdRatio;
        }

        public String getHolderType() {
            return holderType;
        }

        public void setHolderType(String holderType) {
            this.holderType = holderType;
        }
    }
}
