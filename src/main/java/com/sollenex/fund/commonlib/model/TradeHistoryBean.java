/*
 * Nests a plan's trade history three levels deep: the list of adjustments, each adjustment's own
 * fields, and the per-fund trading elements under it. Fields are private and read through getters,
 * and the only setter is on a trading element's amount, so a caller can replace that text after
 * reading it.
 */
package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * Trade history of a plan: each item is one adjustment with its trading elements.
 */
public class TradeHistoryBean {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String planCode;
        private String remark;
        /**
         * buyAmount and tradeDate are boxed, so they stay null when the reply omits them, and
         * callers must check them before unboxing.
         */
        private Double buyAmount;
        private Long tradeDate;
        private List<TradingElement> tradingElements;

        public String getPlanCode() {
            return planCode;
        }

        public String getRemark() {
            return remark;
        }

        public Double getBuyAmount() {
            return buyAmount;
        }

        public Long getTradeDate() {
            return tradeDate;
        }

        public List<TradingElement> getTradingElements() {
            return tradingElements;
        }

        public static class TradingElement {
            private String fdCode;
            private String fdName;
            private String action;
            /**
             * amount is text, unlike the boxed Double portion and lastPortion, and setAmount lets
             * it be rewritten in place.
             */
            private String amount;
            private Double portion;
            private Double lastPortion;

            public String getFdCode() {
                return fdCode;
            }

            public String getFdName() {
                return fdName;
            }

            public String getAction() {
                return action;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public Double getPortion() {
                return portion;
            }

            public Double getLastPortion() {
                return lastPortion;
            }
        }
    }
}
