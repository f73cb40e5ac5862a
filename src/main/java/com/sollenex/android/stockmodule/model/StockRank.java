package com.sollenex.android.stockmodule.model;

/**
 * Order rules of the rank lists whose order the user can flip. The AH premium rank comes as the
 * pair 97 (premium, descending) and 98 (premium, ascending), as the rank screens order them.
 */
public class StockRank {

    /** The other order of a flippable rank; any other type stays as it is. */
    public static int nextOrderType(int orderType) {
        if (orderType == 97) {
            return 98;
        } else if (orderType == 98) {
            return 97;
        }
        return orderType;
    }

    public static boolean supportUpdateOrder(int orderType) {
        return orderType == 97 || orderType == 98;
    }

    /** The descending ("rise") order of a pair. */
    public static boolean isRiseRankType(int orderType) {
        return orderType == 97;
    }
}
