/*
 * Groups small trade data holders; TradeItem pairs an integer id with an optional label and
 * detail.
 */
package com.sollenex.android.trade;

public class TradeModels {

    public static class TradeItem {
        private int id;
        /**
         * Label and detail stay null unless a constructor sets them: the one-argument form leaves
         * both null, and the two-argument form leaves detail null.
         */
        private String label = null;
        private String detail = null;

        public TradeItem(int id) {
            this.id = id;
        }

        public TradeItem(int id, String label, String detail) {
            this.id = id;
            this.label = label;
            this.detail = detail;
        }

        public TradeItem(int id, String label) {
            this(id, label, null);
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getDetail() {
            return detail;
        }
    }
}
