/*
 * Gson model for one page of fund listings grouped by fund type. The top level holds page counters
 * and a list of Item groups; each Item names a fund_type and holds its FundItem entries; each
 * FundItem carries a fund's code, name, return and size figures and its tags. The SerializedName
 * keys map the snake_case JSON names onto these camel-case fields, and the getters and setters
 * pass the stored references back and forth without copying.
 */
package com.sollenex.fund.commonlib.model.fund;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IndexTraces {
    /**
     * Starts as an empty list, so an instance built with new returns a list here rather than null;
     * setItemList(null) can still replace it with null.
     */
    @SerializedName(value = "items")
    List<Item> itemList = new ArrayList<>();
    /**
     * Page counters are plain ints, so a key missing from the data leaves them at 0.
     */
    @SerializedName(value = "current_page")
    int currentPage;
    @SerializedName(value = "size")
    int size;
    @SerializedName(value = "total_items")
    int totalItems;
    @SerializedName(value = "total_pages")
    int totalPages;

    public List<Item> getItemList() {
        return itemList;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show through
     * getItemList.
     */
    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }


    /**
     * A non-static inner class, so each Item keeps a reference to the IndexTraces that created it,
     * and code outside must build one as outer.new Item().
     */
    public class Item {

        @SerializedName(value = "fund_type")
        String fundType;

        /**
         * Holds the funds of one fund_type group, read from the JSON key funds.
         */
        @SerializedName(value = "funds")
        List<FundItem> items = new ArrayList<>();

        public String getFundType() {
            return fundType;
        }

        public void setFundType(String fundType) {
            this.fundType = fundType;
        }

        public List<FundItem> getItems() {
            return items;
        }

        public void setItems(List<FundItem> items) {
            this.items = items;
        }

        /**
         * Also non-static, so a FundItem is tied to an Item and, through it, to the top-level
         * object.
         */
        public class FundItem {
            @SerializedName(value = "fund_code")
            String fundCode;

            @SerializedName(value = "fund_name")
            String fundName;

            /**
             * The figures are boxed Doubles, so an absent key stays null; unboxing one into a
             * double without a null check throws NullPointerException.
             */
            @SerializedName(value = "nav_grw_r1m")
            Double related1month;

            @SerializedName(value = "nav_grw_r1y")
            Double related1year;

            @SerializedName(value = "track_error")
            Double trackError;

            @SerializedName(value = "tot_share")
            Double totalShare;

            @SerializedName(value = "operating_rate")
            Double operatingRate;

            @SerializedName(value = "declare_rate")
            Double declareRate;

            @SerializedName(value = "excess_earnings")
            Double excessEarnings;

            @SerializedName(value = "establish_years")
            Double establishYears;

            /**
             * Set to an empty list when the initialisers run; setTags can still store null here.
             */
            @SerializedName(value = "tags")
            List<String> tags = new ArrayList<>();

            public String getFundCode() {
                return fundCode;
            }

            public void setFundCode(String fundCode) {
                this.fundCode = fundCode;
            }

            public String getFundName() {
                return fundName;
            }

            public void setFundName(String fundName) {
                this.fundName = fundName;
            }

            public Double getRelated1month() {
                return related1month;
            }

            public void setRelated1month(Double related1month) {
                this.related1month = related1month;
            }

            public Double getRelated1year() {
                return related1year;
            }

            public void setRelated1year(Double related1year) {
                this.related1year = related1year;
            }

            public Double getTrackError() {
                return trackError;
            }

            public void setTrackError(Double trackError) {
                this.trackError = trackError;
            }

            public Double getTotalShare() {
                return totalShare;
            }

            public void setTotalShare(Double totalShare) {
                this.totalShare = totalShare;
            }

            public Double getOperatingRate() {
                return operatingRate;
            }

            public void setOperatingRate(Double operatingRate) {
                this.operatingRate = operatingRate;
            }

            public Double getDeclareRate() {
                return declareRate;
            }

            public void setDeclareRate(Double declareRate) {
                this.declareRate = declareRate;
            }

            public Double getExcessEarnings() {
                return excessEarnings;
            }

            public void setExcessEarnings(Double excessEarnings) {
                this.excessEarnings = excessEarnings;
            }

            public Double getEstablishYears() {
                return establishYears;
            }

            public void setEstablishYears(Double establishYears) {
                this.establishYears = establishYears;
            }

            public List<String> getTags() {
                return tags;
            }

            public void setTags(List<String> tags) {
                this.tags = tags;
            }
        }
    }


}
