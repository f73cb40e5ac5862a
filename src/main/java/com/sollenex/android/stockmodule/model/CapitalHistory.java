/*
 * Carries a capital history decoded with Gson: four aggregate totals named sum3, sum5, sum10 and
 * sum20 plus a list of CapitalHistoryItem entries, each an amount with a long timestamp. Both
 * classes are Serializable and override toString for logging.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class CapitalHistory implements Serializable {
    @Expose
    private double sum3;
    @Expose
    private double sum5;
    @Expose
    private double sum10;
    @Expose
    private double sum20;
    @Expose
    private List<CapitalHistoryItem> itmes;

    public double getSum3() {
        return sum3;
    }

    public void setSum3(double sum3) {
        this.sum3 = sum3;
    }

    public double getSum5() {
        return sum5;
    }

    public void setSum5(double sum5) {
        this.sum5 = sum5;
    }

    public double getSum10() {
        return sum10;
    }

    public void setSum10(double sum10) {
        this.sum10 = sum10;
    }

    public double getSum20() {
        return sum20;
    }

    public void setSum20(double sum20) {
        this.sum20 = sum20;
    }

    public List<CapitalHistoryItem> getItmes() {
        return itmes;
    }

    public void setItmes(List<CapitalHistoryItem> itmes) {
        this.itmes = itmes;
    }

    @Override
    public String toString() {
        // String concatenation renders a null list as the text null; otherwise the list's toString
        // shows each entry through CapitalHistoryItem.toString.
        return "CapitalHistory{" +
                "sum3=" + sum3 +
                ", sum5=" + sum5 +
                ", sum10=" + sum10 +
                ", sum20=" + sum20 +
                ", itmes=" + itmes +
                '}';
    }

    public static class CapitalHistoryItem implements Serializable{

        /**
         * Primitive fields, so absent keys decode as 0.0 and 0.
         */
        @Expose
        private double amout;
        @Expose
        private long timestamp;

        public double getAmout() {
            return amout;
        }

        public void setAmout(double amout) {
            this.amout = amout;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "CapitalHistoryItem{" +
                    "amout=" + amout +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }
}
