/*
 * Pairs an int type with an Item that holds fund-summary and content fields together.
 */
package com.sollenex.fund.commonlib.model.fund;

public class FundIndex {
    public int type;
    public Item item;
    public static class Item {
        public int id;

        /**
         * These non-null defaults mean unset text fields read as "" and the code fields as "0" or
         * "1", rather than null.
         */
        public String fdCode = "0";
        public String fdName = "";
        public String yield = "0";
        public String recomDesc = "";
        public String yieldType = "1";

        public String title = "";
        public String subTitle = "";
        public String content = "";
        public String detail = "";
        public String coverImg = "";
        public String ttype = "1";
        public String url = "";
    }
}
