/*
 * Carries price-distribution statistics read through Gson: totals for active buying, active
 * selling, volume and flat, plus a list of EntryData rows. Each row has a price, buy, sell and
 * flat volume, and a timestamp. Every field is a boxed type, so any value missing from the JSON
 * stays null and must be checked before unboxing. Getters and setters pass values through
 * unchanged, and the list is stored and returned as the same reference.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PricePointsModel {


    @Expose
    private Double buyActive;
    @Expose
    private Double sellActive;

    @Expose
    private Double volume;

    @Expose
    private List<EntryData> priceStatistics;

    @Expose
    private Double flat;


    public Double getBuyActive() {
        return buyActive;
    }

    public void setBuyActive(Double buyActive) {
        this.buyActive = buyActive;
    }

    public Double getSellActive() {
        return sellActive;
    }

    public void setSellActive(Double sellActive) {
        this.sellActive = sellActive;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public List<EntryData> getPriceStatistics() {
        return priceStatistics;
    }

    public void setPriceStatistics(List<EntryData> priceStatistics) {
        this.priceStatistics = priceStatistics;
    }

    public Double getFlat() {
        return flat;
    }

    public void setFlat(Double flat) {
        this.flat = flat;
    }

    /**
     * One row of priceStatistics. Its fields are private, so Gson sets them by reflection and
     * other code goes through the accessors.
     */
    public static class EntryData {

        @Expose
        private Double sellVolume;

        @Expose
        private Double buyVolume;

        @Expose
        private Double price;

        @Expose
        private Double flatVolume;

        @Expose
        private Long timestamp;

        public Double getSellVolume() {
            return sellVolume;
        }

        public void setSellVolume(Double sellVolume) {
            this.sellVolume = sellVolume;
        }

        public Double getBuyVolume() {
            return buyVolume;
        }

        public void setBuyVolume(Double buyVolume) {
            this.buyVolume = buyVolume;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public Double getFlatVolume() {
            return flatVolume;
        }

        public void setFlatVolume(Double flatVolume) {
            this.flatVolume = flatVolume;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }


    }

}
