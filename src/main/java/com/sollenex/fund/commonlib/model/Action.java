/*
 * Maps trade action codes to named constants and answers membership questions about a code string.
 * Each test calls equals on a constant or literal, so a null action gives false.
 */
package com.sollenex.fund.commonlib.model;

public class Action {
    /**
     * Codes are compared as strings, so leading zeros matter: "20" matches none of them.
     */
    public static final String BUY_FIRST = "020";
    public static final String BUY = "022";
    public static final String SALE = "024";
    public static final String TRANSFORM = "036";
    public static final String TRANSFORM_IN = "037";
    public static final String TRANSFORM_OUT = "038";
    public static final String BUY_AIP = "039"; //大额定期定投
    public static final String RESERVE_BUY = "023"; // 预约申购
    public static final String RESERVE_SALE = "025"; // 预约赎回
    public static final String SHARE = "143";
    public static final String FORCE_SALE = "142";
    public static final String FORCE_INCREASE = "144";
    public static final String FORCE_DECREASE = "145";
    public static final String TRUSTEESHIP_TRANSFERRED = "127"; //行权方式

    public static boolean isBuyFrist(String action) {
        return Action.BUY_FIRST.equals(action);
    }

    public static boolean isSale(String action) {
        return Action.SALE.equals(action);
    }

    public static boolean isBuy(String action){
        // Includes SHARE and RESERVE_BUY; isBuyWithoutShare leaves out both, not only SHARE.
        return Action.BUY.equals(action) || Action.BUY_FIRST.equals(action)|| Action.BUY_AIP.equals(action) || Action.SHARE.equals(action) || RESERVE_BUY.equals(action);
    }

    public static boolean isBuyWithoutShare(String action){
        return Action.BUY.equals(action) || Action.BUY_FIRST.equals(action)|| Action.BUY_AIP.equals(action);
    }

    public static boolean isTransform(String action){
        // Covers 036, 037 and 038; isRebalance below matches only 036, the same value as
        // TRANSFORM.
        return TRANSFORM.equals(action) || TRANSFORM_OUT.equals(action) || TRANSFORM_IN.equals(action);
    }

    public static boolean isRebalance(String action){
        return "036".equals(action);
    }

    public static boolean isAIP(String action){
        return Action.BUY_AIP.equals(action);
    }
    // 预约赎回
    public static boolean isReserveSale(String action){
        return Action.RESERVE_SALE.equals(action);
    }
    // 预约申购
    public static boolean isReserveBuy(String action){
        return Action.RESERVE_BUY.equals(action);
    }

    // 状态 4 对应首次购买，其余为普通购买
    public static String getBuyAction(int status){
        // Example: status 1 gives "022" and 4 gives "020"; any other value, such as 0 or 7, falls
        // through to "022" too.
        if (status== 1){
            return Action.BUY;
        }else if (status== 4){
            return Action.BUY_FIRST;
        }
        return Action.BUY;
    }
}
