/*
 * Describes one point of a time-sharing chart as read through Gson: percent, current price,
 * average price, buy, sell and total volume, amount and change. It also holds nested MACD, KDJ,
 * ratio, capital and volume-comparison groups. Each nested class returns its values as a Double
 * array in a fixed order, and any group absent from the JSON stays null.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeSharing extends ChartData {

    @Expose public Double percent;
    @Expose @SerializedName("sell_volume") public Long sellVolume;
    @Expose @SerializedName("buy_volume") public Long buyVolume;
    @Expose public Double amount;
    @Expose public Long volume;
    @Expose public Double avgPrice;
    @Expose public Double current;
    @Expose @SerializedName("chg") public Double change;

    @Expose public MACD macd;
    @Expose public KDJ kdj;
    @Expose public RATIO ratio;

    @Expose public CAPITAL capital;
    @Expose public VOLUME_COMPARE volumeCompare;

    public static class RATIO {
        @Expose public Double ratio;

        public Double[] qrFields() {
            return new Double[]{this.ratio};
        }
    }

    /**
     * fields() returns volume_sum first and volume_sum_last second.
     */
    public static class VOLUME_COMPARE {
        @Expose public Double volume_sum;
        @Expose public Double volume_sum_last;

        public Double[] fields() {
            return new Double[]{this.volume_sum, this.volume_sum_last};
        }
    }

    /**
     * The order runs small, medium, large, xlarge, and each entry may be null.
     */
    public static class CAPITAL {
        @Expose public Double small;
        @Expose public Double medium;
        @Expose public Double large;
        @Expose public Double xlarge;

        public Double[] fields() {
            return new Double[]{this.small, this.medium, this.large, this.xlarge};
        }
    }

    public static class MACD {
        @Expose public Double dif;
        @Expose public Double dea;
        @Expose public Double macd;

        public Double[] macdFields() {
            return new Double[]{this.dif, this.dea, this.macd};
        }
    }

    public static class KDJ {
        @Expose public Double k;
        @Expose public Double d;
        @Expose public Double j;

        public Double[] kdjFields() {
            return new Double[]{this.k, this.d, this.j};
        }
    }
}
