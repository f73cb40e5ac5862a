/*
 * Gson holder for a shareholder report: the holder rows under "items", one Total summary, a list
 * of HSF10ShareHolderTimes under "times" and exited holders under "quit". Its own nested classes
 * and the two element types it lists implement Serializable.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HSF10ShareHolderModel implements Serializable {

    @Expose
    @SerializedName("items")
    private List<HSF10ShareHolderItem> holderItemList;

    @Expose
    @SerializedName("total")
    private Total total;

    @Expose
    @SerializedName("times")
    private List<HSF10ShareHolderTimes> timesList;

    @Expose
    @SerializedName("quit")
    private List<Quit> quit;

    public List<HSF10ShareHolderTimes> getTimesList() {
        return timesList;
    }

    public void setTimesList(List<HSF10ShareHolderTimes> timesList) {
        this.timesList = timesList;
    }

    public List<HSF10ShareHolderItem> getHolderItemList() {
        return holderItemList;
    }

    public void setHolderItemList(List<HSF10ShareHolderItem> holderItemList) {
        this.holderItemList = holderItemList;
    }

    public Total getTotal() {
        return total;
    }

    public void setTotal(Total total) {
        this.total = total;
    }

    /**
     * Returns the stored list, so changes a caller makes to it show up here; null if "quit" was
     * absent.
     */
    public List<Quit> getQuit() {
        return quit;
    }

    public void setQuit(List<Quit> quit) {
        this.quit = quit;
    }

    /**
     * heldNum is a primitive long, so a missing "held_num" leaves 0, while heldRatio and chg are
     * boxed and stay null.
     */
    public static class Total implements Serializable {
        @Expose
        @SerializedName("held_num")
        public long heldNum;

        @Expose
        @SerializedName("held_ratio")
        public Double heldRatio;

        @Expose
        @SerializedName("chg")
        public Double chg;
    }

    /**
     * Holder entries read from "quit"; holderRank is a boxed Integer and null when absent, while
     * heldNum again defaults to 0.
     */
    public static class Quit implements Serializable {

        @Expose
        @SerializedName("holder_name")
        public String holderName;

        @Expose
        @SerializedName("holder_rank")
        public Integer holderRank;

        @Expose
        @SerializedName("held_num")
        public long heldNum;

        @Expose
        @SerializedName("held_ratio")
        public Double heldRatio;
    }
}
