/*
 * Maps the choices for a trade token's lifetime to int values and looks up their display text.
 */
package com.sollenex.xueying.trade.model;

/**
 * 交易令牌过期时间
 */

public enum TradeTokenExpiresTime {

    ALL_DAY(-1),        //当天有效
    EVERY_TIME(0),      //每次交易都需要输入密码
    THREE(3),
    FIFTEEN(15); //过期时间

    private String label;
    private int value;

    TradeTokenExpiresTime(int value) {
        this.value = value;
    }

    /**
     * Returns the constant with a matching value, so 15 gives FIFTEEN. An unknown value such as 5
     * falls back to ALL_DAY.
     */
    public static TradeTokenExpiresTime fromValue(int value) {
        for (TradeTokenExpiresTime type : TradeTokenExpiresTime.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return TradeTokenExpiresTime.ALL_DAY;
    }

    public int value() {
        return value;
    }

    /**
     * Returns the message of the first access-token config whose value parses to the given int, or
     * an empty string if none matches. A config value that is not an integer makes parseInt throw.
     */
    public static String getlable(int value) {
        for(TraderConfig t: TraderConfigs.loadAccessTokenConfigs()){
            if(value == Integer.parseInt(t.getConfigValue())){
                return t.getConfigMessage();
            }
        }
        return "";
    }
}
